package com.talnemex.v3.presenter

import com.talnemex.v3.entities.ChannelsFavoritesManager
import com.talnemex.v3.interactors.favorites.GetChannelsByIdsInteractor

/** The current profile's favourite channels, the newest first; follows additions and removals. */
class FavoriteChannelsPresenter : FavoriteItemsListPresenter() {
    init {
        showFavorites(ChannelsFavoritesManager, GetChannelsByIdsInteractor())
    }
}
