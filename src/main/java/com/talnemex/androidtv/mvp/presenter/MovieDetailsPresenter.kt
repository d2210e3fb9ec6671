/*
 * Presents a single movie's details. On attach it subscribes to the movie's details stream, caches
 * each state in movieData and forwards it to the view. play, download and the favorites analytics
 * read that cache, so before the first emission they fall back to defaults: no PIN check, a null
 * slug and an empty slug string. A bound child presenter handles PIN entry.
 */
package com.talnemex.androidtv.mvp.presenter

import com.talnemex.analytics.AnalyticsEvents
import com.talnemex.analytics.ResourceType
import com.talnemex.libcommonutils.AnalyticsSender
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toCompletableTask
import com.talnemex.mvp.tasks.toParamsObservableTask
import com.talnemex.v3.contract.MovieDetailsPresenterContract
import com.talnemex.v3.contract.MovieDetailsState
import com.talnemex.v3.contract.MovieDetailsViewContract
import com.talnemex.v3.entities.DownloadsManager
import com.talnemex.v3.entities.MoviesFavoritesManager
import com.talnemex.v3.interactors.movies.ObserveMovieDetailsInteractor
import com.talnemex.v3.items.WatchAvailabilityState
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.presenter.PinCodeValidatorPresenter

class MovieDetailsPresenter(private val movieId: String) : MvpPresenter<MovieDetailsViewContract>(),
    MovieDetailsPresenterContract {

    private var movieData: MovieDetailsState? = null

    private val movieInteractor = ObserveMovieDetailsInteractor()

    private val pinCodeValidatorPresenter = PinCodeValidatorPresenter()

    init {
        // Binding the validator as a child lets play() ask it for PIN validation before playback.
        bindChild(pinCodeValidatorPresenter) { pinCodeValidator }
    }

    override fun removeDownload() {
        runTask(DownloadsManager.delete(movieId).toCompletableTask())
    }

    override fun play() {
        // A PIN is required only when availability is ReadyToWatch with pinRequired true; any
        // other state, or no data yet, plays at once.
        val needPinCode = (movieData?.availability as? WatchAvailabilityState.ReadyToWatch)?.pinRequired ?: false
        if (needPinCode) {
            pinCodeValidatorPresenter.validatePinCode(success = {
                getView()?.playContent(ContentIdentity.movie(movieId))
            })
        } else {
            getView()?.playContent(ContentIdentity.movie(movieId))
        }
    }

    override fun removeFromFavorites() {
        // The play argument carries the new favorite state: false when removing here, true when
        // adding.
        sendAnalytics(play = false)
        runTask(MoviesFavoritesManager.removeFromFavorites(movieId).toCompletableTask())
    }

    override fun download() {
        // The slug is null if details have not arrived yet.
        runTask(DownloadsManager.download(movieId, movieData?.movie?.info?.slug).toCompletableTask())
    }

    override fun addToFavorites() {
        sendAnalytics(play = true)
        runTask(MoviesFavoritesManager.addToFavorites(movieId).toCompletableTask())
    }

    override fun onViewAttached() {
        super.onViewAttached()
        runTask(movieInteractor.toParamsObservableTask(movieId, onNext = {
            movieData = it
            getView()?.showMovieDetails(it)
        }))
    }

    private fun sendAnalytics(play: Boolean) {
        AnalyticsSender.send(
            AnalyticsEvents.favoriteChanged(
                ResourceType.MOVIE,
                movieData?.movie?.info?.slug.orEmpty(),
                play
            )
        )
    }
}
