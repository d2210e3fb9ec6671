package com.talnemex.utils

import com.talnemex.v3.items.AuthConfigItem

/** Entry points to the app-wide services. */
object AppServices {
    /** The sign-in and sign-up settings. */
    object ConfigStore {
        fun getConfig(): AuthConfigItem = AppSettings.getAuthConfig()

        fun get(): AuthConfigItem = getConfig()
    }
}
