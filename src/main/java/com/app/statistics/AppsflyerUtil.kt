/*
 * Forwards a named event to the AppsFlyer SDK singleton, with no extra values.
 */
package com.app.statistics

import android.content.Context
import com.appsflyer.AppsFlyerLib

/**
 * AppsFlyer 事件上报
 */
object AppsflyerUtil {
    fun logEvent(context: Context, event: String) {
        AppsFlyerLib.getInstance().logEvent(context, event, null)
    }
}
