package com.talnemex.utils

import com.talnemex.v3.items.ConfigItem
import rx.Observable

/** Keeps the client's settings. The server serves none, so they are the [ConfigItem] defaults. */
class ConfigManager private constructor() {
    val config = ConfigItem()

    val configAsync: Observable<ConfigItem>
        get() = Observable.just(config)

    companion object {
        private val instance = ConfigManager()

        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        fun configAsync() = instance.configAsync
    }
}
