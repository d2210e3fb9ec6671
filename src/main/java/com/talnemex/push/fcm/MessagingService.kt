/*
 * Handles Firebase Cloud Messaging callbacks. Each incoming message's data map is copied into a
 * Bundle and passed to FcmNotifier with this service as context. Each new token triggers
 * FcmTokenRegistrar.register, which is given no token.
 */
package com.talnemex.push.fcm

import android.os.Bundle
import app.push.remote.messaging.cloud.handlers.FcmNotifier
import app.push.remote.messaging.cloud.handlers.FcmTokenRegistrar
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)

        FcmNotifier.instance.sendNotification(
            this,
            message.data.toBundle()
        )
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        FcmTokenRegistrar.instance.register()
    }

    /**
     * A null map yields an empty Bundle, and every entry is stored as a String extra under its own
     * key.
     */
    private fun Map<String, String>?.toBundle(): Bundle =
        Bundle().apply {
            if (this@toBundle != null) {
                for ((key, value) in this@toBundle) {
                    putString(key, value)
                }
            }
        }
}
