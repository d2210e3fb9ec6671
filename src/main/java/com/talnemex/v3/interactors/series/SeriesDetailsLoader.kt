package com.talnemex.v3.interactors.series

import com.talnemex.cache.WatchProgressCache
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.mvp.tasks.Task
import com.talnemex.mvp.tasks.toStateTask
import com.talnemex.v3.contract.SeriesDetailsArgs
import com.talnemex.v3.contract.SeriesDetailsState
import com.talnemex.v3.entities.FavoritesRepository
import com.talnemex.v3.interactors.accessability.ObserveWatchAvailabilityStateInteractor
import com.talnemex.v3.interactors.products.withProductsForContent
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.WatchAvailabilityState
import rx.Observable
import rx.Single
import rx.subjects.BehaviorSubject

/**
 * The state of the series details screen. The series is loaded by its id or by one of its episodes; the
 * episode to play is the one the screen was opened with, else the one the server names as next, else the
 * first. A new state follows every change of the episode's availability, of the watch progress and of
 * the favorite flag.
 */
class SeriesDetailsLoader(
    private val args: SeriesDetailsArgs
) : ObservableInteractor<SeriesDetailsState, NoParams> {
    private val getInfo = GetSeriesInfoInteractor()
    private val getNextEpisodeId = GetNextEpisodeIdBySeriesIdInteractor()
    private val observeWatchAvailabilityState = ObserveWatchAvailabilityStateInteractor()
    private val favorite = BehaviorSubject.create<Boolean>()

    /** Records a favorite change made on the screen, so the next state shows it. */
    fun setFavorite(isFavorite: Boolean) = favorite.onNext(isFavorite)

    private fun observeFavorite(seriesId: String): Observable<Boolean> {
        if (!favorite.hasValue()) {
            FavoritesRepository.getIds(ContentIdentity.Type.SERIES)
                .map { seriesId in it }
                .onErrorReturn { false }
                .subscribe({ if (!favorite.hasValue()) favorite.onNext(it) }, {})
        }
        return favorite.distinctUntilChanged()
    }

    override fun interact(params: NoParams): Observable<SeriesDetailsState> {
        val infoSingle = when (args) {
            is SeriesDetailsArgs.Series -> getInfo.getInfoById(args.id)
            is SeriesDetailsArgs.Episode -> getInfo.getInfoByEpisodeId(args.id)
        }
        return infoSingle.flatMap { info ->
            val episodeId: Single<String?> = when (args) {
                is SeriesDetailsArgs.Series -> getNextEpisodeId.interact(info.id)
                is SeriesDetailsArgs.Episode -> Single.just(args.id)
            }
            episodeId.map { id -> info to (info.episodes.firstOrNull { it.id == id } ?: info.episodes.firstOrNull()) }
        }.flatMapObservable { (info, episode) ->
            val availability = episode?.let { ep ->
                ep.playableInfo.withProductsForContent(info.id).toObservable().switchMap { observeWatchAvailabilityState.interact(it) }
            }
                ?: Observable.just<WatchAvailabilityState>(WatchAvailabilityState.Unavailable())
            Observable.combineLatest(
                availability,
                WatchProgressCache.observeProgresses(info.episodes.map { it.id })
                    // A guest has no progress.
                    .onErrorResumeNext(Observable.just(emptyMap())),
                observeFavorite(info.id)
            ) { state, progresses, isFavorite ->
                val details = info.withProgress(progresses, episode?.id)
                SeriesDetailsState(details, details.episodes.firstOrNull { it.isActive }, state, isFavorite)
            }
        }
    }

    fun toStateTask(onNext: (SeriesDetailsState) -> Unit): Task = interact(NoParams()).toStateTask(onNext = onNext)
}
