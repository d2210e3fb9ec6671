/*
 * Drives the app's FCM MessagingService with RemoteMessage objects built from key and value pairs,
 * and reads back what the Robolectric NotificationManager holds. The first test checks the title,
 * text and tap intent of a push that has a message, and that a push without one adds nothing. The
 * second test starts a local Server, opens LauncherActivity with the tap intent, and reads the
 * started activities until the channel's player and the main page appear.
 */
package com.talnemex.push.fcm

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import com.google.firebase.messaging.RemoteMessage
import com.talnemex.activity.LauncherActivity
import com.talnemex.androidtv.activity.MainScreenActivity
import com.talnemex.androidtv.activity.PlayerScreenActivity
import com.talnemex.api.ServerUrl
import com.talnemex.app.TvApplication
import com.talnemex.v3.items.ContentIdentity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.Server

/** A push message handed to the app's FCM service becomes a notification that opens the app with the push's data, and the app acts on it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TvApplication::class, qualifiers = "w960dp-h540dp-television")
class MessagingServiceTest {

    private fun nextStarted(): Intent? {
        // Polls up to 200 times, 25 ms apart, which is about 5 seconds. Idling the main looper
        // each time lets posted work start the activity; the method returns null if nothing starts
        // in that time.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            // Each started intent is handed out once, so the next call returns the next activity.
            shadowOf(TvApplication.instance).nextStartedActivity?.let { return it }
            Thread.sleep(25)
        }
        return null
    }

    /**
     * Each pair becomes a string extra in the bundle the RemoteMessage is built from.
     */
    private fun message(vararg data: Pair<String, String>) =
        RemoteMessage(Bundle().apply { data.forEach { (key, value) -> putString(key, value) } })

    @Test
    fun pushWithAMessageIsShownAndOneWithoutIsDropped() {
        val service = Robolectric.buildService(MessagingService::class.java).create().get()
        val notifications = shadowOf(TvApplication.appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

        service.onMessageReceived(message("message" to "Final tonight", "title" to "Sport", "channel_id" to "ch2"))

        // single fails unless exactly one notification is shown.
        val shown = notifications.allNotifications.single()
        assertEquals("Sport", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Final tonight", shown.extras.getString(Notification.EXTRA_TEXT))
        val opened = shadowOf(shown.contentIntent).savedIntent
        // The tap intent may name the app either by package or by component; either way it must be
        // this app.
        assertEquals(TvApplication.appContext.packageName, opened.`package` ?: opened.component?.packageName)
        // The push data reaches the app inside the app_push_bundle extra.
        assertEquals("ch2", opened.getBundleExtra("app_push_bundle")?.getString("channel_id"))

        service.onMessageReceived(message("channel_id" to "ch3"))
        // A push without a message key adds no notification, so the count stays at one.
        assertEquals(1, notifications.allNotifications.size)
    }

    /** The tap opens the launcher, which opens the main page and hands the push to the app's push receiver. */
    @Test
    fun tappedPushAboutAChannelOpensThatChannel() {
        val server = Server(Server.loadSeed(null), 60_000).apply { start(0) }
        try {
            // ServerUrl points at the local server, so requests made while handling the tap reach
            // it.
            ServerUrl.getInstance().value = "http://127.0.0.1:${server.port()}/"
            val service = Robolectric.buildService(MessagingService::class.java).create().get()
            val notifications = shadowOf(TvApplication.appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            service.onMessageReceived(message("message" to "Final tonight", "channel_id" to "ch2"))

            val tap = shadowOf(notifications.allNotifications.single().contentIntent).savedIntent
            // setup takes the launcher from create through resume, using the tap intent.
            Robolectric.buildActivity(LauncherActivity::class.java, tap).setup()
            // The latest started first: the channel's player over the main page.
            val player = nextStarted()
            assertEquals(PlayerScreenActivity::class.java.name, player?.component?.className)
            // The player receives the channel's ContentIdentity under the item extra.
            assertEquals(ContentIdentity.channel("ch2"), player?.getSerializableExtra("item"))
            assertEquals(MainScreenActivity::class.java.name, nextStarted()?.component?.className)
        } finally {
            // The server is stopped in finally, so a failed assertion still frees its port.
            server.stop()
        }
    }
}
