package app.push.remote.messaging.cloud.handlers

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import com.talnemex.R

/**
 * Shows a push message as a notification: its "message" (or "body") under its "title" (else the
 * app's name). A tap opens the app's launch screen with the push's data as "app_push_bundle", as
 * the earlier GCM pushes did. A push without a message is dropped.
 */
class FcmNotifier {

    fun sendNotification(context: Context, data: Bundle) {
        val message = data.getString(KEY_MESSAGE) ?: data.getString(KEY_BODY) ?: return
        val title = data.getString(KEY_TITLE) ?: context.getString(R.string.app_name)
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        val launch = (context.packageManager.getLeanbackLaunchIntentForPackage(context.packageName)
            ?: context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: Intent(Intent.ACTION_MAIN).setPackage(context.packageName))
            .putExtra(KEY_PUSH_BUNDLE, data)
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or
            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0)
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.notification_icon)
            .setContentTitle(title)
            .setContentText(message)
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(context, 0, launch, flags))
            .build()
        // One id: a new push replaces the previous notification.
        manager.notify(NOTIFICATION_ID, notification)
    }

    companion object {
        val instance = FcmNotifier()

        const val KEY_PUSH_BUNDLE = "app_push_bundle"
        private const val KEY_MESSAGE = "message"
        private const val KEY_BODY = "body"
        private const val KEY_TITLE = "title"
        private const val CHANNEL_ID = "push"
        private const val NOTIFICATION_ID = 369366801
    }
}
