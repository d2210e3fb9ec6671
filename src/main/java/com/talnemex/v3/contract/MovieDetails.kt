package com.talnemex.v3.contract

import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.MovieDetailsItem
import com.talnemex.v3.items.ShortMovieItem
import com.talnemex.v3.items.WatchAvailabilityState

/** The movie details screen. */
interface MovieDetails {

    /** The movie, whether it is a favorite, movies like it and whether it can be watched. */
    data class State(
        val movie: MovieDetailsItem,
        val isFavorite: Boolean,
        val recommendedMovies: List<ShortMovieItem>,
        val accessLevel: WatchAvailabilityState
    ) {
        val availability: WatchAvailabilityState get() = accessLevel
        val watchAvailability: WatchAvailabilityState get() = accessLevel
        val recommendations: List<ShortMovieItem> get() = recommendedMovies
    }
}

typealias MovieDetailsState = MovieDetails.State

/** What the movie details view asks of its presenter. */
interface MovieDetailsPresenterContract {
    fun play()

    fun download()

    fun removeDownload()

    fun addToFavorites()

    fun removeFromFavorites()

    // the view's call

    fun watch() = play()
}

typealias MovieDetailsPresenter2 = MovieDetailsPresenterContract

/** The movie details view. */
interface MovieDetailsViewContract {
    val pinCodeValidator: PinCodeValidatorContract?

    fun render(state: MovieDetailsState)

    fun openContent(content: ContentIdentity)

    // the presenter's calls

    fun showMovieDetails(state: MovieDetailsState) = render(state)

    fun playContent(content: ContentIdentity) = openContent(content)
}
