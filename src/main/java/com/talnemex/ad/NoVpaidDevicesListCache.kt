/*
 * Caches the list of devices without VPAID support for sixty minutes, loading it through the API.
 * A failed request produces a list built from three empty lists instead of an error.
 */
package com.talnemex.ad

import com.talnemex.api.Api
import com.talnemex.utils.RxSingleCache
import com.talnemex.v3.dto.NoVpaidDevicesListDto
import com.talnemex.v3.items.NoVpaidDevicesList
import java.util.concurrent.TimeUnit

object NoVpaidDevicesListCache {

    private val cache = RxSingleCache<NoVpaidDevicesList>(
        timeout = TimeUnit.MINUTES.toMillis(60),
        getter = {
            with(Api()) {
                getNoVpaidDevicesList().onErrorReturn { createDto() }
                    .map { NoVpaidDevicesList.fromDto(it) }
            }
        })

    private fun createDto() = NoVpaidDevicesListDto(emptyList(), emptyList(), emptyList())

    fun getNoVpaidDevicesList() = cache.get()
}
