/*
 * Renders the presenter's seasons in a RecyclerView as one flat list, each season's header
 * followed by its episodes, and passes episode taps back to the presenter.
 */
package com.talnemex.smartphone.screens.downloads.series

import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.difflist.DiffAdapter
import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.R
import com.talnemex.smartphone.screens.downloads.episodes.SeasonHeader
import com.talnemex.smartphone.screens.downloads.episodes.SeasonHeaderViewHolder

/** A series' download page: each season's header, then its episodes with their download state. */
class SeriesDownloadScreenView(private val list: RecyclerView) : MvpView<SeriesDownloadScreenPresenter>() {
    private val adapter = DiffAdapter.create {
        // Season headers get an empty click handler, so tapping one does nothing.
        register<SeasonHeader>(R.layout.phone_item_download_header) { SeasonHeaderViewHolder(it) {} }
        register<DownloadsEpisode>(R.layout.phone_item_download_episode) {
            // A tap while presenter is null is dropped.
            DownloadsEpisodeViewHolder(it) { episode -> presenter?.onEpisodeClick(episode) }
        }
    }

    init {
        list.layoutManager = LinearLayoutManager(list.context)
        list.adapter = adapter
    }

    fun showSeasons(seasons: List<DownloadsSeason>) {
        // Example: season 1 with two episodes and season 2 with one give [header 1, e1, e2, header
        // 2, e3]. Each header's second argument is null.
        adapter.setItems(seasons.flatMap { listOf(SeasonHeader(it.number, null)) + it.episodes })
    }

    fun showDownloadError(message: String) {
        Toast.makeText(list.context, message, Toast.LENGTH_LONG).show()
    }
}
