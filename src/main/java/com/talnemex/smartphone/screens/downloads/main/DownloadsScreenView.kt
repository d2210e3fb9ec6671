/*
 * Builds the list rows from what the presenter sends. Each entry is either a WithDeleteMark around
 * a header, movie, series or download, or a season header, and the adapter picks a row layout by
 * that item's type. Clicks, long presses and header taps go back to the presenter, which holds all
 * state. showData replaces the whole list each time.
 */
package com.talnemex.smartphone.screens.downloads.main

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.WithId
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.R
import com.talnemex.smartphone.features.downloads.DownloadItem
import com.talnemex.smartphone.screens.downloads.episodes.DownloadedEpisodeViewHolder
import com.talnemex.smartphone.screens.downloads.episodes.SeasonHeader
import com.talnemex.smartphone.screens.downloads.episodes.SeasonHeaderViewHolder
import com.talnemex.v3.items.Image
import com.talnemex.v3.navigation.Router

/**
 * The downloads page: downloads in progress, then the downloaded movies and series (or, for one series, its
 * downloaded episodes by season). A long press marks items to delete; the delete button removes the marked ones.
 */
class DownloadsScreenView(
    list: RecyclerView,
    private val emptyLabel: View,
    private val deleteButton: View,
    settingsButton: View,
    val router: Router
) : MvpView<DownloadsScreenPresenter>() {

    /** A downloaded movie, or a series with downloaded episodes, on the page's downloaded part. */
    sealed class DownloadedItem : WithId {
        /**
         * Takes its id from the wrapped download so marks match download ids.
         */
        data class Movie(val item: DownloadItem.Movie) : DownloadedItem() {
            override val id: String get() = item.id
        }

        /**
         * The id is the series id, which the presenter opens or expands to episodes.
         */
        data class Series(
            override val id: String,
            val name: String,
            val preview: Image?,
            val downloadedEpisodesCount: Int
        ) : DownloadedItem()
    }

    /**
     * Each registerGeneric takes the item out of its WithDeleteMark to pick the row.
     */
    private val adapter = DiffAdapter.create {
        registerGeneric<WithDeleteMark<*>, Header>(R.layout.phone_item_download_header, { it.item }) {
            HeaderViewHolder(it) { header -> presenter?.onHeaderMarkClick(header.item) }
        }
        registerGeneric<WithDeleteMark<*>, DownloadedItem.Movie>(R.layout.phone_item_download, { it.item }) {
            DownloadedMovieViewHolder(it, { id -> presenter?.onLongClick(id) }) { item -> presenter?.onItemClick(item.item.id) }
        }
        registerGeneric<WithDeleteMark<*>, DownloadedItem.Series>(R.layout.phone_item_download, { it.item }) {
            DownloadedSeriesViewHolder(it, { id -> presenter?.onLongClick(id) }) { item -> presenter?.onItemClick(item.item.id) }
        }
        // The extractor gives null for an episode that is not completed.
        // DownloadedEpisodeViewHolder takes the click handler before the long-press one, the other
        // way round from the other rows.
        registerGeneric<WithDeleteMark<*>, DownloadItem.Episode>(R.layout.phone_item_download, { (it.item as? DownloadItem.Episode)?.takeIf { e -> e.info.state == com.talnemex.offline.DownloadInfo.State.COMPLETED } }) {
            DownloadedEpisodeViewHolder(it, { item -> presenter?.onItemClick(item.item.id) }) { id -> presenter?.onLongClick(id) }
        }
        registerGeneric<WithDeleteMark<*>, DownloadItem>(R.layout.phone_item_download, { it.item }) {
            DownloadItemViewHolder<DownloadItem>(it, { id -> presenter?.onLongClick(id) }) { item -> presenter?.onItemClick(item.item.id) }
        }
        register<SeasonHeader>(R.layout.phone_item_download_header) {
            SeasonHeaderViewHolder(it) { header -> presenter?.onSeasonMarkClick(header.seasonNumber) }
        }
    }

    /**
     * The settings button navigates directly; the delete button goes through the presenter.
     */
    init {
        list.layoutManager = LinearLayoutManager(list.context)
        list.adapter = adapter
        deleteButton.setOnClickListener { presenter?.deleteMarked() }
        settingsButton.setOnClickListener { router.showDownloadsSettings() }
    }

    /**
     * The empty label shows when there are no rows, and the delete button shows only while
     * marking.
     */
    fun showData(items: List<Any>, markMode: Boolean) {
        adapter.setItems(items)
        emptyLabel.setVisible(items.isEmpty())
        deleteButton.setVisible(markMode)
    }
}
