package com.talnemex.utils

import com.talnemex.v3.items.ConfigItem
import rx.Observable

/**
 * Keeps the client's settings: the backend's Android config (AndroidConfigManager) gives the feedback form's
 * template, the user agreement's and privacy policy's addresses and how a password reset is confirmed; the others are the [ConfigItem] defaults, as before the config is
 * loaded or when it can't be.
 */
class ConfigManager private constructor() {
    @Volatile
    var config = ConfigItem()
        private set

    val configAsync: Observable<ConfigItem>
        get() = AndroidConfigManager.getAndroidConfigAsync()
            .map { dto ->
                ConfigItem(
                    feedbackUrlTemplate = dto.feedbackUrlTemplate.orEmpty(),
                    eulaPath = dto.eulaPath.orEmpty(),
                    privacyPath = dto.privacyPath.orEmpty(),
                    resetConfirmation = ConfigItem.PhoneConfirmation.values().firstOrNull { it.name.equals(dto.resetConfirmation, true) }
                        ?: ConfigItem.PhoneConfirmation.SMS
                ).also { config = it }
            }
            .onErrorReturn { config }

    companion object {
        private val instance = ConfigManager()

        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        fun configAsync() = instance.configAsync
    }
}
