package com.talnemex.v3.interactors.movies

import com.talnemex.api.Api
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.v3.entities.MoviesFavoritesManager
import com.talnemex.v3.interactors.favorites.ObserveFavoriteStatusInteractor
import com.talnemex.v3.items.MovieDetailsStubItem
import rx.Observable

/**
 * The short details of the movie [movieId], emitted again each time its bookmark status changes;
 * the status is null when it cannot be had (e.g. the favorites failed to load).
 */
class ObserveMovieDetailsStubInteractor(private val movieId: String) :
    ObservableInteractor<MovieDetailsStubItem, NoParams> {
    private val observeFavoriteStatus = ObserveFavoriteStatusInteractor(MoviesFavoritesManager)

    override fun interact(params: NoParams): Observable<MovieDetailsStubItem> =
        Api().getMovieDetails(movieId)
            .map { MovieDetailsStubItem.fromDto(it) }
            .toObservable()
            .switchMap { item ->
                observeFavoriteStatus.interact(movieId)
                    .defaultIfEmpty(null)
                    .map { item.copy(favorite = it) }
            }
}
