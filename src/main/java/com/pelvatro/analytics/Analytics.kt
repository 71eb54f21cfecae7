package com.pelvatro.analytics

import com.google.firebase.analytics.FirebaseAnalytics
import javax.inject.Inject

/**
 * Sends the app's events to Firebase Analytics.
 */
class Analytics @Inject constructor(private val firebaseAnalytics: FirebaseAnalytics) {

    fun logEvent(event: PelvatroEvent) {
        firebaseAnalytics.logEvent(event.name, event.params)
    }
}
