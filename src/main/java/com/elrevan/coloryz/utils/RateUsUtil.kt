/*
 * Asks Google Play for an in-app review flow and launches it when the request succeeds. If the
 * request fails, it opens the app's store listing instead, looked up by package name.
 */
package com.elrevan.coloryz.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.google.android.play.core.review.ReviewManagerFactory

object RateUsUtil {

    /**
     * Google Play in-app review; when it can't be had, the app's store page instead.
     */
    fun showInAppReviewOrStore(activity: Activity) {
        val manager = ReviewManagerFactory.create(activity)
        manager.requestReviewFlow().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                manager.launchReviewFlow(activity, task.result)
            } else {
                openStore(activity)
            }
        }
    }

    private fun openStore(activity: Activity) {
        val id = activity.packageName
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$id")))
        } catch (e: ActivityNotFoundException) {
            // No activity handles the market: scheme, so the same listing is opened as a web page.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$id")))
        }
    }
}
