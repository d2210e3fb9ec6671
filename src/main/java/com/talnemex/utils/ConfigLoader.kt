package com.talnemex.utils

import com.talnemex.v3.items.ConfigItem
import rx.Observable

/** Loads the client config for the features that wait for it (ads, players). */
object ConfigLoader {
    @JvmStatic
    fun getConfig(): Observable<ConfigItem> = ConfigManager.configAsync().first()
}
