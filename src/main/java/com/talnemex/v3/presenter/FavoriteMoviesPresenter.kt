package com.talnemex.v3.presenter

import com.talnemex.v3.entities.MoviesFavoritesManager
import com.talnemex.v3.interactors.favorites.GetMoviesByIdsInteractor

/** The current profile's favourite (watch later) movies, the newest first; follows additions and removals. */
class FavoriteMoviesPresenter : FavoriteItemsListPresenter() {
    init {
        showFavorites(MoviesFavoritesManager, GetMoviesByIdsInteractor())
    }
}
