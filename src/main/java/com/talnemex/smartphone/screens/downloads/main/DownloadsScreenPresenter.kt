/*
 * Keeps the list of downloads and a set of marked ids. Mark actions change markedIds and call
 * showData, which rebuilds the whole list from downloadItems and markedIds and hands it to the
 * view. Table changes reach it through a throttled subscription that ends in onDestroy. While
 * markedIds is non-null, taps toggle marks instead of acting, and headers mark or unmark their
 * whole group.
 */
package com.talnemex.smartphone.screens.downloads.main

import android.content.Context
import android.net.ConnectivityManager
import com.talnemex.mvp.MvpPresenter
import com.talnemex.offline.DownloadInfo
import com.talnemex.smartphone.features.downloads.DownloadItem
import com.talnemex.smartphone.features.downloads.OnDownloadsChanged
import com.talnemex.smartphone.screens.downloads.episodes.SeasonHeader
import com.talnemex.v3.dto.subscriptions.PurchaseDto
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import rx.android.schedulers.AndroidSchedulers

/**
 * The downloads page ([seriesId] null), or the downloaded episodes of one series. It shows what the downloads table
 * holds and follows its changes; a tap plays a downloaded item, pauses or resumes a running one, renews an expired
 * one, and opens a series' episodes; a long press begins marking items to delete.
 */
class DownloadsScreenPresenter(private val seriesId: String?) : MvpPresenter<DownloadsScreenView>() {
    /**
     * The downloads that showData, the taps and the mark groups are built from.
     */
    internal var downloadItems: List<DownloadItem> = emptyList()
    internal var purchasesByIds: Map<String, PurchaseDto>? = null

    /** The ids marked to delete; null while not marking. */
    private var markedIds: Set<String>? = null

    /**
     * throttleLast passes at most one change per 250 ms, the last of each window, and delivers it
     * on the main thread.
     */
    private val changes = OnDownloadsChanged.observeChanges()
        .throttleLast(CHANGES_INTERVAL_MS, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe { updateDownloads() }

    /**
     * Runs on construction, so the page asks for its data at once; isOffline is read only here.
     */
    init {
        restoreDownloads()
        checkAvailabilityAndDownloads(isOffline())
        updateDownloads()
    }

    fun launch(block: suspend CoroutineScope.() -> Unit) = runWhilePresenterAlive(block = block)

    override fun onDestroy() {
        super.onDestroy()
        changes.unsubscribe()
    }

    /**
     * No active network counts as offline.
     */
    private fun isOffline(): Boolean {
        val connectivity = applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivity.activeNetworkInfo?.isConnected != true
    }

    /**
     * Everything not completed is active, so paused and failed downloads are listed with the
     * running ones.
     */
    private val completed get() = downloadItems.filter { it.info.state == DownloadInfo.State.COMPLETED }
    private val active get() = downloadItems.filter { it.info.state != DownloadInfo.State.COMPLETED }

    /** The downloaded episodes of each series with one, by series id. */
    private fun seriesEpisodes() = completed.filterIsInstance<DownloadItem.Episode>().groupBy { it.seriesId }

    /**
     * Wraps a row with its mark state from markedIds.
     */
    private fun <T : com.talnemex.difflist.WithId> marked(item: T) = WithDeleteMark.from(item, markedIds)

    /**
     * Null while not marking. While marking, true only when the list is non-empty and each id is
     * marked: marks {a, b} with ids [a, b] gives true, with ids [] gives false.
     */
    private fun allMarked(ids: List<String>) = markedIds?.let { marks -> ids.isNotEmpty() && marks.containsAll(ids) }

    /**
     * The full list shows active downloads under one header, then movies and then series under
     * another, each series named from its first episode. The series page shows seasons in
     * ascending order and episodes by number.
     */
    internal fun showData() {
        val items = ArrayList<Any>()
        if (seriesId == null) {
            if (active.isNotEmpty()) {
                items.add(WithDeleteMark(Header(false), allMarked(active.map { it.id })))
                active.forEach { items.add(marked(it)) }
            }
            val movies = completed.filterIsInstance<DownloadItem.Movie>().map { DownloadsScreenView.DownloadedItem.Movie(it) }
            val series = seriesEpisodes().map { (id, episodes) ->
                DownloadsScreenView.DownloadedItem.Series(id, episodes.first().seriesTitle.orEmpty(), episodes.first().preview, episodes.size)
            }
            if (movies.isNotEmpty() || series.isNotEmpty()) {
                items.add(WithDeleteMark(Header(true), allMarked((movies + series).map { it.id })))
                (movies + series).forEach { items.add(marked(it)) }
            }
        } else {
            seriesEpisodes()[seriesId].orEmpty().groupBy { it.seasonNumber }.toSortedMap().forEach { (season, episodes) ->
                items.add(SeasonHeader(season, allMarked(episodes.map { it.id })))
                episodes.sortedBy { it.episodeNumber }.forEach { items.add(marked(it)) }
            }
        }
        // The flag tells the view to show the delete button.
        withView { showData(items, markedIds != null) }
    }

    /**
     * While marking, a tap only adds or removes its id and redraws.
     */
    fun onItemClick(id: String) {
        markedIds?.let { marks ->
            markedIds = if (id in marks) marks - id else marks + id
            return showData()
        }
        val item = downloadItems.firstOrNull { it.id == id }
        when {
            // An id that matches no download is a series row, whose id is the series id.
            item == null -> withView { router.showSeriesDownloads(id) }
            item.info.state != DownloadInfo.State.COMPLETED -> openDownloadItem(item)
            item.info.isExpired -> refreshExpirationDate(item)
            else -> playDownloadItem(item)
        }
    }

    /**
     * Starts marking, or adds to the current marks.
     */
    fun onLongClick(id: String) {
        markedIds = (markedIds ?: emptySet()) + id
        showData()
    }

    /** Marks or unmarks a whole part of the page: the running downloads, or the downloaded ones. */
    fun onHeaderMarkClick(header: Header) {
        // The ids match the rows under the downloaded header: movie ids and series ids.
        val ids = if (header.completed) {
            completed.filterIsInstance<DownloadItem.Movie>().map { it.id } + seriesEpisodes().keys
        } else {
            active.map { it.id }
        }
        toggleMarks(ids)
    }

    fun onSeasonMarkClick(seasonNumber: Int) =
        toggleMarks(seriesEpisodes()[seriesId].orEmpty().filter { it.seasonNumber == seasonNumber }.map { it.id })

    /**
     * Does nothing when not marking. When every id is already marked they are all unmarked,
     * otherwise all are marked: marks {a} with ids [a, b] gives {a, b}, and again gives {}.
     */
    private fun toggleMarks(ids: List<String>) {
        val marks = markedIds ?: return
        markedIds = if (marks.containsAll(ids)) marks - ids else marks + ids
        showData()
    }

    /** Deletes the marked downloads (a marked series: all its episodes) and ends marking. */
    fun deleteMarked() {
        val marks = markedIds ?: return
        val series = seriesEpisodes()
        // A marked series id expands to its downloaded episodes: {m1, s1} with s1 holding e1 and
        // e2 gives [m1, e1, e2].
        val ids = marks.flatMap { id -> series[id]?.map { it.id } ?: listOf(id) }
        // Marking ends before the delete, so the redraw shows no marks.
        markedIds = null
        deleteMarkedItems(ids)
        showData()
    }

    companion object {
        /**
         * Shortest gap between two refreshes caused by table changes.
         */
        private const val CHANGES_INTERVAL_MS = 250L
    }
}
