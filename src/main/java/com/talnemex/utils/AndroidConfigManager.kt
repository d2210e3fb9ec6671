package com.talnemex.utils

import com.talnemex.api.Api
import com.talnemex.v3.dto.AndroidConfigDto
import rx.Observable

/** Loads the Android client's config from the backend once and keeps it; a failed load is tried again next time. */
object AndroidConfigManager {
    @Volatile
    private var config: AndroidConfigDto? = null

    @JvmStatic
    fun getAndroidConfigAsync(): Observable<AndroidConfigDto> =
        config?.let { Observable.just(it) }
            ?: Api().getAndroidConfig().toObservable().doOnNext { config = it }
}
