/*
 * Turns a favourites manager and an id-based item loader into the plain list that
 * ItemsListPresenter shows. Favourites are observed through ObserveFavoriteItemsInteractor, and
 * each emitted list becomes a whole new DiffListData.
 */
package com.talnemex.v3.presenter

import com.talnemex.difflist.DiffListData
import com.talnemex.difflist.WithId
import com.talnemex.incremental.list.interfaces.GetChunkInteractor
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.v3.entities.FavoritesManager
import com.talnemex.v3.interactors.favorites.ObserveFavoriteItemsInteractor
import com.talnemex.v3.items.params.PaginatedByIdsParams
import rx.Observable

/** A list of one kind of favourites; counts as loading until the first list arrives. */
abstract class FavoriteItemsListPresenter : ItemsListPresenter() {
    protected fun <T : WithId> showFavorites(manager: FavoritesManager, getItemsByIds: GetChunkInteractor<PaginatedByIdsParams, T>) {
        val favorites = ObserveFavoriteItemsInteractor(manager, getItemsByIds)
        showItems(object : ObservableInteractor<DiffListData<T>, NoParams> {
            // startWith emits an empty list flagged hasMore ahead of the observed favourites on
            // every subscription, a refresh included.
            override fun interact(params: NoParams): Observable<DiffListData<T>> =
                favorites.interact(params).map { DiffListData(it) }.startWith(DiffListData(emptyList(), hasMore = true))
        })
    }
}
