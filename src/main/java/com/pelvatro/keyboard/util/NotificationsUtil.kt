/*
 * Posts a reminder notification that opens the system accessibility settings when tapped. The
 * notification goes to a single channel defined by the companion constants. On API 26 and above,
 * notifications are posted into a channel, so createNotificationChannel must run before
 * sendNotification, or the notification is not shown. Calling createNotificationChannel again with
 * the same id does not create a second channel.
 */
package com.pelvatro.keyboard.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationCompat
import com.pelvatro.keyboard.R
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

class NotificationsUtil @Inject constructor(
    @ApplicationContext private val context: Context
) {

    companion object {
        private const val CHANNEL_ID = "123"
        private const val CHANNEL_NAME = "Pelvatro"
        private const val CHANNEL_DESCRIPTION = "Pelvatro accessibility service reminder"
    }

    fun createNotificationChannel() {
        // Below API 26 there are no channels, and the builder's channel id is ignored there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance).apply {
                description = CHANNEL_DESCRIPTION
            }
            // Register the channel with the system
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    fun sendNotification() {
        // This intent opens the system accessibility settings screen, where the user can enable
        // the service.
        val intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
        val pendingIntent =
            PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_IMMUTABLE)
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_pelvatro_logo_color)
            .setContentTitle(context.getString(R.string.notification_title))
            .setAutoCancel(true)
            .setContentText(context.getString(R.string.notification_description))
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The fixed id 1 means a repeated call replaces the previous reminder instead of stacking
        // a new one.
        notificationManager.notify(1, builder.build())
    }
}
