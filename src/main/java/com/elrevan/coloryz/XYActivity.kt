package com.elrevan.coloryz

import android.content.Context
import android.content.Intent
import com.elrevan.googleplay.activity.PrivacyActivity

/**
 * Opens the terms: type 1 terms of use, 2 privacy policy, 3 points terms. The page itself is
 * googleplay's PrivacyActivity; the points terms (app strings) are passed as "title"/"url".
 */
object XYActivity {
    fun launchActivity(context: Context, type: Int) {
        val intent = Intent(context, PrivacyActivity::class.java).putExtra("xy_type", type)
        // Only type 3 adds a title and url. Types 1 and 2 pass just xy_type.
        if (type == 3) {
            intent.putExtra("title", context.getString(R.string.Points_Terms))
                .putExtra("url", context.getString(R.string.points_url))
        }
        context.startActivity(intent)
    }
}
