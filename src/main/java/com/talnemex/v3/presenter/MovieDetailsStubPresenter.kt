/*
 * Drives a movie details stub screen for one movie id: after the view attaches, it renders each
 * state the stub interactor emits, and it forwards bookmark add and remove requests for that id to
 * MoviesFavoritesManager.
 */
package com.talnemex.v3.presenter

import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.contract.MovieDetailsStub
import com.talnemex.v3.entities.MoviesFavoritesManager
import com.talnemex.v3.interactors.movies.ObserveMovieDetailsStubInteractor

class MovieDetailsStubPresenter(
    private val movieId: String
) : MvpPresenter<MovieDetailsStub.View>(), MovieDetailsStub.Presenter {

    /**
     * Built with the movie id up front, so the task created at attach time takes no argument.
     */
    private val observeState = ObserveMovieDetailsStubInteractor(movieId)

    override fun addToBookmarks() {
        runWhileViewAttached(MoviesFavoritesManager.addToFavorites(movieId).toTask())
    }

    override fun onViewAttached() {
        super.onViewAttached()

        runWhileViewAttached(observeState.toTask {
            view?.renderState(it)
        })
    }

    override fun removeFromBookmarks() {
        runWhileViewAttached(MoviesFavoritesManager.removeFromFavorites(movieId).toTask())
    }
}
