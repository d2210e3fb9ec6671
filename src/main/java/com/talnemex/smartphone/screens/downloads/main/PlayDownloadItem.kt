/*
 * Starts playback of a download by handing just the item's id to DownloadsManager, inside a
 * presenter coroutine.
 */
package com.talnemex.smartphone.screens.downloads.main

import com.talnemex.smartphone.features.downloads.DownloadItem
import com.talnemex.smartphone.features.downloads.DownloadsManager

fun DownloadsScreenPresenter.playDownloadItem(item: DownloadItem) = launch {
    DownloadsManager.playDownload(item.id)
}
