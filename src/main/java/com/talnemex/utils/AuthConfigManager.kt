package com.talnemex.utils

import com.talnemex.api.Api
import com.talnemex.v3.items.AuthConfigItem
import rx.Single

/** The backend's sign-in and registration settings (GET /v1/auth_config.json), loaded once and kept. */
object AuthConfigManager {
    @Volatile
    private var config: AuthConfigItem? = null

    /** The kept config, or loads it; a failed load is not kept, so the next call asks again. */
    @JvmStatic
    fun getConfig(): Single<AuthConfigItem> = config?.let { Single.just(it) }
        ?: Api().getAuthConfig()
            .map { AuthConfigItem.fromDto(it) }
            .doOnSuccess { config = it }

    /** As getConfig, typed for callers that treat a missing config as null. */
    @JvmStatic
    fun getConfigAsync(): Single<AuthConfigItem?> = getConfig().map<AuthConfigItem?> { it }
}
