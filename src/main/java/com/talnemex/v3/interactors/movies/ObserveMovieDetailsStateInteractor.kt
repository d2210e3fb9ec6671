/*
 * Reads the cached details for a movie id and combines three live inputs into MovieDetails.State.
 * These are watch availability, favorite status, and movies recommended from the same genres. Any
 * change in an input re-emits the whole state with the latest values of the other two.
 */
package com.talnemex.v3.interactors.movies

import com.talnemex.cache.LastLoadedMovieDetailsCache
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.v3.contract.MovieDetails
import com.talnemex.v3.entities.MoviesFavoritesManager
import com.talnemex.v3.interactors.accessability.ObserveWatchAvailabilityStateInteractor
import com.talnemex.v3.items.ContentFilters
import com.talnemex.v3.items.MovieDetailsItem
import com.talnemex.v3.items.ShortMovieItem
import com.talnemex.v3.items.params.VodParams
import rx.Observable

class ObserveMovieDetailsStateInteractor : ObservableInteractor<MovieDetails.State, String> {
    private val availabilityInteractor = ObserveWatchAvailabilityStateInteractor()
    private val recommendedMoviesInteractor = GetMoviesInteractor()

    /**
     * Yields an empty set when the movie, its info or its genre ids are null. Repeated genre ids
     * collapse into one.
     */
    private fun getGenresForMovie(movie: MovieDetailsItem?) = movie?.info?.genreIds.orEmpty().toSet()

    override fun interact(params: String) = LastLoadedMovieDetailsCache
        .get(params)
        .flatMapObservable { movie ->
            val favoriteObs = MoviesFavoritesManager.observeFavoriteStatusById(movie.id)
            val availabilityObs = availabilityInteractor.interact(movie.playableInfo)
            // The one-shot fetch is preceded by an empty list, so the screen can render before
            // recommendations arrive. It then updates once they load.
            val moviesObs = recommendedMoviesInteractor
                .interact(VodParams(filters = ContentFilters(genreIds = getGenresForMovie(movie))))
                .toObservable()
                .startWith(Observable.just(emptyList<ShortMovieItem>()))
            // Nothing is emitted until availability and favorite status have each emitted at least
            // once. Recommendations are always ready because of the empty starting list.
            Observable.combineLatest(
                availabilityObs,
                favoriteObs,
                moviesObs
            ) { availability, isFavorite, recommendedMovies ->
                MovieDetails.State(
                    movie = movie,
                    isFavorite = isFavorite,
                    recommendedMovies = recommendedMovies,
                    accessLevel = availability
                )
            }
        }
}
