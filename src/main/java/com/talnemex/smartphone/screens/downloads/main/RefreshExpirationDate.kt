/*
 * Refreshes a download's expiration date, handing DownloadsManager the whole item rather than its
 * id, in a coroutine.
 */
package com.talnemex.smartphone.screens.downloads.main

import com.talnemex.smartphone.features.downloads.DownloadItem
import com.talnemex.smartphone.features.downloads.DownloadsManager

fun DownloadsScreenPresenter.refreshExpirationDate(item: DownloadItem) = launch {
    DownloadsManager.refreshExpirationDate(item)
}
