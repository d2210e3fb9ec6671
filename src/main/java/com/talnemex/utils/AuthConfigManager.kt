package com.talnemex.utils

import com.talnemex.v3.items.ConfigItem
import rx.Observable

/** The client config the sign-in and EULA screens read. */
object AuthConfigManager {
    fun getConfig(): Observable<ConfigItem> = ConfigManager.configAsync()
}
