/*
 * Deletes a single download by id inside a coroutine launched on the presenter.
 */
package com.talnemex.smartphone.screens.downloads.main

import com.talnemex.smartphone.features.downloads.DownloadsManager

fun DownloadsScreenPresenter.deleteDownload(id: String) = launch {
    DownloadsManager.deleteDownload(id)
}
