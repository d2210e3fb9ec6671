/*
 * Deletes all listed download ids in one DownloadsManager call, inside a presenter coroutine.
 */
package com.talnemex.smartphone.screens.downloads.main

import com.talnemex.smartphone.features.downloads.DownloadsManager

fun DownloadsScreenPresenter.deleteMarkedItems(idsToDelete: List<String>) = launch {
    DownloadsManager.deleteDownloads(idsToDelete)
}
