package com.talnemex.push.fcm

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import com.talnemex.app.TvApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A push message handed to the app's FCM service becomes a notification that opens the app with the push's data. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TvApplication::class)
class MessagingServiceTest {

    private fun message(vararg data: Pair<String, String>) =
        RemoteMessage(Bundle().apply { data.forEach { (key, value) -> putString(key, value) } })

    @Test
    fun pushWithAMessageIsShownAndOneWithoutIsDropped() {
        val service = Robolectric.buildService(MessagingService::class.java).create().get()
        val notifications = shadowOf(TvApplication.appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

        service.onMessageReceived(message("message" to "Final tonight", "title" to "Sport", "channel_id" to "ch2"))

        val shown = notifications.allNotifications.single()
        assertEquals("Sport", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Final tonight", shown.extras.getString(Notification.EXTRA_TEXT))
        val opened = shadowOf(shown.contentIntent).savedIntent
        assertEquals(TvApplication.appContext.packageName, opened.`package` ?: opened.component?.packageName)
        assertEquals("ch2", opened.getBundleExtra("app_push_bundle")?.getString("channel_id"))

        service.onMessageReceived(message("channel_id" to "ch3"))
        assertEquals(1, notifications.allNotifications.size)
    }
}
