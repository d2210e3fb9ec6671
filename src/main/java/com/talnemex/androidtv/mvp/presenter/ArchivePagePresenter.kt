/*
 * Loads the archive page and asks for events only for the channels that the view reports as
 * visible. On attach, a loader older than 15 minutes is replaced, so the next load starts fresh;
 * detaching stops the loader. The last data loaded is kept so that visible positions can be mapped
 * to channel ids.
 */
package com.talnemex.androidtv.mvp.presenter

import com.talnemex.androidtv.mvp.contracts.ArchivePageContract
import com.talnemex.androidtv.mvp.contracts.ArchivePageView
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.interactors.EmptyParams
import com.talnemex.mvp.tasks.toTask
import lib.common.archive.interactors.channels.ArchivePageInteractor
import lib.common.archive.items.ArchiveData
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min

class ArchivePagePresenter : MvpPresenter<ArchivePageView>(), ArchivePageContract {

    private var archiveData: ArchiveData? = null

    companion object {
        private val CACHE_TIMEOUT_MS = TimeUnit.MINUTES.toMillis(15)
    }

    private var lastRefreshTime = 0L

    private var archiveLoader: ArchivePageInteractor = ArchivePageInteractor()

    /**
     * lastRefreshTime starts at 0, so the first attach always replaces the loader built by the
     * field initialiser.
     */
    private fun refreshCacheIfExpired() {
        val now = System.currentTimeMillis()
        if (now - lastRefreshTime > CACHE_TIMEOUT_MS) {
            lastRefreshTime = now
            archiveLoader = ArchivePageInteractor()
        }
    }

    override fun onViewDetached() {
        archiveLoader.stop()
    }

    override fun onVisibleRangeChanged(from: Int, to: Int) {
        archiveData?.channels?.let { channels ->
            if (channels.isNotEmpty()) {
                // The range is clamped into the list: with 10 channels, from -2 and to 15 give 0
                // until 10, and an inverted range such as 7 to 3 gives an empty sublist and no
                // request.
                val start = min(max(0, from), channels.size)
                val end = max(start, min(to, channels.size))
                val visibleChannels = channels
                        .subList(start, end)
                        .map { it.channel }

                if (visibleChannels.isNotEmpty()) {
                    val ids = visibleChannels.map { it.id }
                    archiveLoader.loadEvents(ids)
                }
            }
        }
    }

    override fun loadMore() {
        archiveLoader.loadMore()
    }

    override fun onViewAttached() {
        super.onViewAttached()
        refreshCacheIfExpired()
        runTask(archiveLoader.toTask(EmptyParams()) {
            archiveData = it
            view?.showArchive(it)
        })
    }
}
