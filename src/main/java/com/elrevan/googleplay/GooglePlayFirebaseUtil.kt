/*
 * Sends events to Firebase Analytics, each with an empty Bundle: either a name the caller passes,
 * the standard app-open event, or the fixed name launchBillingFlow. The object is internal, so it
 * can only be called from inside this module.
 */
package com.elrevan.googleplay

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

internal object GooglePlayFirebaseUtil {

    /**
     * 上报
     *
     */
    fun analytics(event_name: String) {
        val bundle = Bundle()
        Firebase.analytics.logEvent(event_name, bundle)
    }

    /**
     * 上报应用打开事件
     */
    fun analyticsOpenApp() {
        val bundle = Bundle()
        Firebase.analytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, bundle)
    }

    fun analyticsPurchase() {
        // Logs no event.
    }

    fun analyticsLaunchBillingFlow() {
        val bundle = Bundle()
        Firebase.analytics.logEvent("launchBillingFlow", bundle)
    }
}
