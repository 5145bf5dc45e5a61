// Stand-in for the AppsFlyer SDK (com.appsflyer:af-android-sdk), which is not available to this build and
// would report to AppsFlyer's servers. It keeps the logged events in memory, readable as loggedEvents.
package com.appsflyer

import android.content.Context
import java.util.Collections

class AppsFlyerLib private constructor() {

    private val events = Collections.synchronizedList(mutableListOf<Pair<String, Map<String, Any>?>>())

    /** Event names with their values, oldest first. */
    val loggedEvents: List<Pair<String, Map<String, Any>?>> get() = synchronized(events) { events.toList() }

    fun logEvent(context: Context, eventName: String, eventValues: Map<String, Any>?) {
        events.add(eventName to eventValues?.toMap())
    }

    companion object {
        private val instance = AppsFlyerLib()

        @JvmStatic
        fun getInstance(): AppsFlyerLib = instance
    }
}
