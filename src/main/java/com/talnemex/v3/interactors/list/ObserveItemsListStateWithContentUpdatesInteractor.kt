package com.talnemex.v3.interactors.list

import com.talnemex.incremental.list.ItemsListState
import com.talnemex.incremental.list.interfaces.CanHandleScrollNearToEnd
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.v3.entities.ItemsUpdater
import rx.Observable

/**
 * An interactor which wraps [itemsListStateInteractor] which returns [ItemsListState]
 * with items (which can be changed by calling [itemsUpdater]) and forwards scroll handling to it.
 * It subscribes for [itemsUpdater] when [itemsListStateInteractor] is not loading.
 * During loading there is no need to resubscribe to the updater because when loading finished items list can be changed too.
 */
class ObserveItemsListStateWithContentUpdatesInteractor<TItem : Any>(
    private val itemsListStateInteractor: ObservableInteractor<ItemsListState<TItem>, NoParams>,
    private val itemsUpdater: ItemsUpdater = ItemsUpdater()
) : ObservableInteractor<ItemsListState<TItem>, NoParams>,
    CanHandleScrollNearToEnd {

    /**
     * If the wrapped interactor cannot handle scrolling, scroll events are silently ignored.
     */
    private val scrollNearToEndHandler = itemsListStateInteractor as? CanHandleScrollNearToEnd

    override fun handleScrollNearToEnd() {
        scrollNearToEndHandler?.handleScrollNearToEnd()
    }

    /**
     * Makes request to the interactor which [ItemsListState] is used to get list
     * of items and then uses its value to wait update from [itemsUpdater] or
     * returns same [ItemsListState] if it is in loading state.
     */
    override fun interact(params: NoParams) =
        itemsListStateInteractor.interact(params).switchMap { state ->
            if (!state.isLoading) {
                // switchMap drops the updater subscription for the previous state whenever a new
                // state arrives, so updates are only applied to the latest items.
                itemsUpdater.updateItems(state.items).map(EmptySegmentsFilter(state))
            } else {
                // Loading states pass through unchanged without subscribing to the updater.
                Observable.just(state)
            }
        }
}
