/*
 * Builds a live SeriesDetails.State for a series opened by either a series id or an episode id. It
 * resolves the series info and the episode to select, then marks only that episode as selected.
 * After that, it combines the selected episode's watch availability with the watch progress of
 * every episode, so the state re-emits whenever either one changes.
 */
package com.talnemex.v3.interactors.series

import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.v3.contract.SeriesDetails
import com.talnemex.v3.entities.WatchProgressCache
import com.talnemex.v3.interactors.accessability.ObserveWatchAvailabilityStateInteractor
import com.talnemex.v3.items.WatchAvailabilityState
import rx.Observable
import rx.Single

class ObserveSeriesDetailsStateInteractor(
        val args: SeriesDetails.Args
) : ObservableInteractor<SeriesDetails.State, NoParams> {
    private val observeWatchAvailabilityState = ObserveWatchAvailabilityStateInteractor()
    private val getNextEpisodeId = GetNextEpisodeIdBySeriesIdInteractor()
    private val getInfoInteractor = GetSeriesInfoInteractor()

    override fun interact(params: NoParams): Observable<SeriesDetails.State> {
        // A series id reads the details from the cache, while an episode id loads them from the
        // API, which also caches them under the series item's id.
        val infoSingle = when (args) {
            is SeriesDetails.Args.SeriesId -> getInfoInteractor.getInfoById(args.id)
            is SeriesDetails.Args.EpisodeId -> getInfoInteractor.getInfoByEpisodeId(args.id)
        }

        // With a series id, the episode to select is looked up from the series; with an episode
        // id, that same id is selected directly.
        val nextEpisodeIdSingle = when (args) {
            is SeriesDetails.Args.SeriesId -> getNextEpisodeId.interact(args.id)
            is SeriesDetails.Args.EpisodeId -> Single.just(args.id)
        }

        // Marks the episode with the resolved id as the selected one
        return Single.zip(infoSingle, nextEpisodeIdSingle) { info, episodeId ->
            info.copy(seasons = info.seasons.map { season ->
                season.copy(episodes = season.episodes.map { it.copy(selected = it.id == episodeId) })
            })
        }
                .flatMapObservable { info ->
                    val episode = info.seasons.flatMap { season -> season.episodes }.firstOrNull { it.selected }

                    // If no episode matched the resolved id, or the match has no playableInfo,
                    // availability is a single Unavailable value.
                    val availabilityState = episode?.playableInfo?.let {
                        observeWatchAvailabilityState.interact(it)
                    } ?: Observable.just(WatchAvailabilityState.Unavailable())

                    // combineLatest emits nothing until both availability and progress have
                    // emitted at least once, and after that it emits on each change from either.
                    Observable.combineLatest(
                            availabilityState,
                            WatchProgressCache.observeProgresses(info.seasons.flatMap { it.episodes }.map { it.id })
                    ) { availability, progresses ->
                        SeriesDetails.State(info, episode, availability, progresses)
                    }
                }
    }
}
