/*
 * Loads the series' details once, then rebuilds its seasons each time the downloads change and
 * shows them, pairing each episode with its download by episode id. Change events are throttled to
 * the last one in each 250 ms window and handled on the main thread. Download errors go straight
 * to the view as messages. Both subscriptions start in the field initialisers when the presenter
 * is constructed, and both end in onDestroy.
 */
package com.talnemex.smartphone.screens.downloads.series

import com.talnemex.api.Api
import com.talnemex.kotlin.extensions.rx.await
import com.talnemex.mvp.MvpPresenter
import com.talnemex.smartphone.features.downloads.DownloadsManager
import com.talnemex.smartphone.features.downloads.OnDownloadError
import com.talnemex.smartphone.features.downloads.OnDownloadsChanged
import com.talnemex.v3.dto.VodDto
import com.talnemex.v3.items.SeriesDetailsItem
import java.util.concurrent.TimeUnit
import rx.android.schedulers.AndroidSchedulers

/**
 * A series' download page, which the player screen's series download button opens: the series' seasons with each
 * episode's download. A tap on an episode not yet downloaded begins its download; on one that is running it pauses,
 * on a paused one it goes on, a downloaded one plays.
 */
class SeriesDownloadScreenPresenter(private val seriesId: String) : MvpPresenter<SeriesDownloadScreenView>() {
    /**
     * Stays null until the details arrive, and until then update and onEpisodeClick return without
     * doing anything.
     */
    private var series: VodDto? = null
    /**
     * Kept so that onEpisodeClick can find the season number of a tapped episode.
     */
    private var seasons: List<DownloadsSeason> = emptyList()

    /**
     * Without the throttle, a burst of change events would rebuild the whole list once per event.
     */
    private val changes = OnDownloadsChanged.observeChanges()
        .throttleLast(CHANGES_INTERVAL_MS, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe { update() }

    private val errors = OnDownloadError.observeErrors()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe { message -> withView { showDownloadError(message) } }

    init {
        runWhilePresenterAlive {
            series = Api().getSeriesDetails(seriesId).await()
            update()
        }
    }

    /**
     * The two subscriptions are plain fields outside the presenter's runWhilePresenterAlive
     * blocks, so they are ended here explicitly.
     */
    override fun onDestroy() {
        super.onDestroy()
        changes.unsubscribe()
        errors.unsubscribe()
    }

    private fun update() {
        runWhilePresenterAlive(UPDATE_KEY) {
            val series = series ?: return@runWhilePresenterAlive
            // Indexed by id for DownloadsSeason.from. With duplicate ids, associateBy keeps the
            // last entry.
            val downloads = DownloadsManager.getEpisodes(seriesId).associateBy { it.id }
            seasons = SeriesDetailsItem.fromDto(series).seasons.map { DownloadsSeason.from(it, downloads) }
            withView { showSeasons(seasons) }
        }
    }

    fun onEpisodeClick(episode: DownloadsEpisode) {
        runWhilePresenterAlive {
            val series = series ?: return@runWhilePresenterAlive
            // A null downloadInfo means no download exists yet, so one is queued with the season's
            // number. Otherwise the existing download goes to openDownload by the episode's id.
            if (episode.downloadInfo == null) {
                // first throws if no season in the current list holds the episode's id.
                val season = seasons.first { season -> season.episodes.any { it.id == episode.id } }
                DownloadsManager.queueOrStartEpisodeDownload(seriesId, series.name, season.number, episode.episode, series.downloadable)
            } else {
                DownloadsManager.openDownload(episode.id)
            }
        }
    }

    companion object {
        private const val CHANGES_INTERVAL_MS = 250L
        private val UPDATE_KEY = Any()
    }
}
