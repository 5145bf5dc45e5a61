// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which is not available to this
// build and would send events to Google's servers. It keeps the logged events in memory, readable as
// FirebaseAnalytics.loggedEvents.
package com.google.firebase.analytics

import android.os.Bundle
import java.util.Collections

class FirebaseAnalytics internal constructor() {

    object Event {
        const val APP_OPEN = "app_open"
    }

    fun logEvent(name: String, params: Bundle?) {
        events.add(name to params)
    }

    companion object {
        private val events = Collections.synchronizedList(mutableListOf<Pair<String, Bundle?>>())

        /** Event names with their parameters, oldest first. */
        val loggedEvents: List<Pair<String, Bundle?>> get() = synchronized(events) { events.toList() }
    }
}
