package app.push.remote.messaging.cloud.handlers

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.talnemex.app.TvApplication
import com.talnemex.utils.Log

/**
 * Keeps this device's current FCM token (asked of Firebase when it announces a new one) in the
 * app's preferences. Without a configured Firebase app there is no token and nothing is kept.
 */
class FcmTokenRegistrar {

    fun register() {
        val context = TvApplication.appContext
        if (FirebaseApp.getApps(context).isEmpty()) {
            Log.w(this, "no Firebase app: push token not registered")
            return
        }
        FirebaseInstanceId.getInstance().instanceId
            .addOnSuccessListener { prefs(context).edit().putString(KEY_TOKEN, it.token).apply() }
            .addOnFailureListener { Log.w(this, "push token not registered: $it") }
    }

    fun token(): String? = prefs(TvApplication.appContext).getString(KEY_TOKEN, null)

    private fun prefs(context: Context) = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    companion object {
        val instance = FcmTokenRegistrar()

        private const val PREFERENCES = "fcm"
        private const val KEY_TOKEN = "token"
    }
}
