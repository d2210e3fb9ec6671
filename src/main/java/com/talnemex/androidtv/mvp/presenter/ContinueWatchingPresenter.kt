/*
 * Lists watched items in a paged list child and lets the user remove one, reloading the list after
 * each removal. Loading starts in init, so it can begin before any view is attached. The child's
 * loading-interactor hook sets onRemoveComplete, and removeItem calls it once a removal completes.
 */
package com.talnemex.androidtv.mvp.presenter

import com.talnemex.difflist.DiffListData
import com.talnemex.incremental.list.interactors.ReloadableItemsListLoadingInteractor
import com.talnemex.incremental.list.interfaces.GetChunkInteractor
import com.talnemex.androidtv.mvp.view.ContinueWatchingView
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.mvp.tasks.toCompletableTask
import com.talnemex.utils.Log
import com.talnemex.v3.interactors.watched.GetWatchedItemsInteractor
import com.talnemex.v3.interactors.watched.WatchedItemsRemover
import com.talnemex.v3.items.WatchedItem
import com.talnemex.v3.items.params.PaginationParams
import com.talnemex.v3.presenter.ItemsListPresenter
import java.util.concurrent.TimeUnit
import rx.Completable
import rx.android.schedulers.AndroidSchedulers

class ContinueWatchingPresenter : MvpPresenter<ContinueWatchingView>() {
    private val itemsPresenter = object : ItemsListPresenter() {
        override fun <Params : Any, Item : Any> getItemsListLoadingInteractor(
            interactor: GetChunkInteractor<Params, Item>,
            firstChunkParams: Params
        ): ObservableInteractor<DiffListData<Item>, NoParams> {
            // Wraps the chunk interactor so the whole list can be reloaded from firstChunkParams
            // later.
            val wrappingInteractor = ReloadableItemsListLoadingInteractor(interactor, firstChunkParams)
            // Reload the list shortly after an item has been removed
            onRemoveComplete = {
                Completable.timer(500L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .subscribe { wrappingInteractor.reload() }
            }
            return wrappingInteractor
        }
    }

    /**
     * Stays null until the child builds its loading interactor, so a removal that completes before
     * then reloads nothing.
     */
    var onRemoveComplete: (() -> Unit)? = null

    init {
        // Binds the child before loading so its list is wired to the view's itemsList.
        bindChild(itemsPresenter) { itemsList }

        itemsPresenter.loadItems(GetWatchedItemsInteractor(), PaginationParams())
    }

    fun removeItem(item: WatchedItem) {
        // Tied to the presenter's lifetime rather than the view's, so a removal can still
        // complete, and trigger a reload, while no view is attached.
        runWhileAlive(
            WatchedItemsRemover.remove(item)
                .toCompletableTask(
                    { Log.debug(this, "onError $it") },
                    {
                        Log.debug(this, "onComplete")
                        // A failed removal only logs the error and never reloads.
                        onRemoveComplete?.invoke()
                    })
        )
    }
}
