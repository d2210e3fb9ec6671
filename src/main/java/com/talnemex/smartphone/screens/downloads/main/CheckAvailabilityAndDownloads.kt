/*
 * Asks the backend whether the service is available, but only when online, and syncs downloads
 * through DownloadsManager when the response says it is.
 */
package com.talnemex.smartphone.screens.downloads.main

import com.talnemex.api.Api
import com.talnemex.kotlin.extensions.rx.await
import com.talnemex.smartphone.features.downloads.DownloadsManager

fun DownloadsScreenPresenter.checkAvailabilityAndDownloads(isOffline: Boolean) = launch {
    if (!isOffline) {
        val response = Api().checkForAvailability().await()
        val countryAvailability = response.data
        if (countryAvailability.available) {
            DownloadsManager.syncDownloads()
        }
    }
}
