/*
 * Drives the details screen of one movie: once a view attaches, it subscribes to that movie's
 * state, keeps the latest state and renders it, and it forwards bookmark changes for the same id.
 * play reads the kept state, so before the first state arrives it opens the player directly
 * without asking for a PIN.
 */
package com.talnemex.v3.presenter

import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.contract.MovieDetails
import com.talnemex.v3.entities.MoviesFavoritesManager
import com.talnemex.v3.interactors.movies.ObserveMovieDetailsStateInteractor
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.WatchAvailabilityState

class MovieDetailsPresenter(
    private val movieId: String
) : MvpPresenter<MovieDetails.View>(), MovieDetails.Presenter {

    /**
     * Child PIN validator; play routes through it only when the current state demands a PIN.
     */
    private val pinCodeValidatorPresenter = bindChildTo(PinCodeValidatorPresenter()) { it.pinCodeValidator }
    private val observeState = ObserveMovieDetailsStateInteractor()

    /**
     * Latest state from observeState; null until the first emission after attach.
     */
    private var lastState: MovieDetails.State? = null

    override fun addToBookmarks() {
        runWhileViewAttached(MoviesFavoritesManager.addToFavorites(movieId).toTask())
    }

    override fun onViewAttached() {
        super.onViewAttached()

        runWhileViewAttached(observeState.toTask(movieId) { state ->
            lastState = state
            view?.renderState(state)
        })
    }

    override fun play() {
        // A PIN is asked only for ReadyToWatch availability with pinRequired true; a null state,
        // any other availability type or pinRequired false goes straight to the player.
        if (lastState?.availability.let { it as? WatchAvailabilityState.ReadyToWatch }?.pinRequired == true) {
            pinCodeValidatorPresenter.validatePin {
                view?.goToPlayer(ContentIdentity.movie(movieId))
            }
        } else {
            view?.goToPlayer(ContentIdentity.movie(movieId))
        }
    }

    override fun removeFromBookmarks() {
        runWhileViewAttached(MoviesFavoritesManager.removeFromFavorites(movieId).toTask())
    }
}
