/*
 * Posts a single recommendation notification for an item. It makes sure the notification channel
 * exists. It turns the item's deep link back into an Intent restricted to this package and wraps
 * that in a PendingIntent. It then posts the notification with the item id's hash as both the
 * request code and the notification id.
 */
package com.talnemex.recommendations

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat

/** Shows a recommended item as a recommendation notification that opens the item by its deep link. */
class RecommendationNotifier : RecommendationServices.Notifier {

    override fun showNotification(item: HomeScreenRecommendationItem, context: Context) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from Android 8. Creating a channel again with the same
        // id does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
            )
        }
        // Parses the intent: URI made by ChannelsManager.deeplink. setPackage makes sure only this
        // app handles the tap.
        val intent = Intent.parseUri(ChannelsManager.deeplink(ProgramPublisher.itemPath(item)), Intent.URI_INTENT_SCHEME)
            .setPackage(context.packageName)
        // FLAG_IMMUTABLE exists only from API 23. FLAG_UPDATE_CURRENT refreshes the extras of an
        // existing PendingIntent with the same request code.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or
            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0)
        // The notification is ongoing, so the user cannot swipe it away. It is local only, so it
        // is not bridged to other devices.
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setCategory(NotificationCompat.CATEGORY_RECOMMENDATION)
            .setSmallIcon(R.drawable.notification_icon)
            .setContentTitle(item.name)
            .setContentText(item.description)
            .setLocalOnly(true)
            .setOngoing(true)
            .setContentIntent(PendingIntent.getActivity(context, item.id.hashCode(), intent, flags))
            .build()
        // One notification per item: a later sync replaces it.
        manager.notify(item.id.hashCode(), notification)
    }

    companion object {
        private const val CHANNEL_ID = "recommendations"
    }
}
