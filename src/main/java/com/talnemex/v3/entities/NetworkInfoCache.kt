package com.talnemex.v3.entities

import com.talnemex.api.Api
import com.talnemex.utils.RxSingleCache
import rx.Single

/** What the backend says of the network the device is on (GET /v1/region.json), loaded once and kept. */
object NetworkInfoCache {
    data class NetworkInfo(val regionUid: String, val isIptvSupported: Boolean?)

    private val info = RxSingleCache(getter = { Api().regionInfo.map { NetworkInfo(it.regionUid, it.iptvSupported) } })

    fun getNetworkInfo(): Single<NetworkInfo> = info.get()
}
