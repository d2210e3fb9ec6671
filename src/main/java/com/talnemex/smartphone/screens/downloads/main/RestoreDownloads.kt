/*
 * Restores downloads through DownloadsManager inside a coroutine launched by the presenter.
 */
package com.talnemex.smartphone.screens.downloads.main

import com.talnemex.smartphone.features.downloads.DownloadsManager

fun DownloadsScreenPresenter.restoreDownloads() = launch {
    DownloadsManager.restoreDownloads()
}
