package com.talnemex.utils

import com.talnemex.v3.items.AuthConfigItem

/** Entry points to the app-wide services. */
object AppServices {
    /** The sign-in and sign-up settings. */
    object ConfigStore {
        /** The kinds of username the sign-in and sign-up forms ask for. */
        class Config(private val auth: AuthConfigItem) {
            fun getSignInSettings(): AuthConfigItem.AuthType = auth.authType

            fun getSignUpSettings(): AuthConfigItem.AuthType = auth.authType
        }

        fun getConfig(): Config = Config(get())

        fun get(): AuthConfigItem = AppSettings.getAuthConfig()

        fun getInstance() = this

        /** How long a confirmation by phone call is awaited. */
        val silentPushWaitingTimeoutMs: Long = 3 * 60 * 1000L
    }
}
