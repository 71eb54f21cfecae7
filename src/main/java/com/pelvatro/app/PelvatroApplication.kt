package com.pelvatro.app

import android.app.Application
import com.google.firebase.FirebaseApp
import com.pelvatro.keyboard.util.NotificationsUtil
import dev.garroren.florisboard.FlorisStandalone
import dagger.hilt.android.HiltAndroidApp

/**
 * The application: the root of the Hilt graph (without the Hilt Gradle plugin the base class is
 * named). Firebase starts from the options in res/values/firebase.xml; the reminder's notification
 * channel exists before any reminder is sent; the embedded keyboard library starts.
 */
@HiltAndroidApp(Application::class)
class PelvatroApplication : Hilt_PelvatroApplication() {

    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this)
        NotificationsUtil(this).createNotificationChannel()
        FlorisStandalone.init(this)
    }
}
