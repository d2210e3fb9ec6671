package com.talnemex.api

import android.content.Context
import com.talnemex.app.TvApplication

/** The client's standing with the server: the registered device and whether a user is signed in. */
class ApiStatus private constructor() {

    private val prefs by lazy { TvApplication.getInstance().getSharedPreferences("api_status", Context.MODE_PRIVATE) }

    /** The id the server gave this device (POST /v1/devices.json); registered on first use. */
    @Synchronized
    fun deviceId(): String? = prefs.getString(DEVICE_ID, null)
        ?: ApiAuth().registerDevice().data.id?.also { prefs.edit().putString(DEVICE_ID, it).apply() }

    fun isLoggedIn(): Boolean = TokenAuthenticator.getInstance().isUserAuthorized

    fun isAccountConfirmed(): Boolean = prefs.getBoolean(CONFIRMED, false)

    fun onAccountConfirmed() = prefs.edit().putBoolean(CONFIRMED, true).apply()

    companion object {
        private const val DEVICE_ID = "device_id"
        private const val CONFIRMED = "account_confirmed"

        @JvmStatic
        val instance by lazy { ApiStatus() }
    }
}
