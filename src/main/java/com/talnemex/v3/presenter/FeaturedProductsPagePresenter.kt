/*
 * Presents the featured products page as one list: on each attach it observes
 * GetAllFeaturedProducts wrapped in InterruptObservingWhenOfflineInteractor, with an empty
 * ItemsListState as the wrapper's second argument, and pushes every state to the view.
 */
package com.talnemex.v3.presenter

import com.talnemex.incremental.list.ItemsListState
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.contract.ItemsList
import com.talnemex.v3.interactors.offline.InterruptObservingWhenOfflineInteractor
import com.talnemex.v3.interactors.products.GetAllFeaturedProducts
import com.talnemex.v3.items.ContentIdentity

class FeaturedProductsPagePresenter : MvpPresenter<ItemsList.View>(), ItemsList.Presenter {
    /**
     * Scroll and preview callbacks are ignored, so nothing here triggers paging or preview
     * loading.
     */
    override fun onScroll(firstVisibleIndex: Int, lastVisibleIndex: Int) {
        // do nothing
    }

    override fun onScrollNearToEnd() {
        // do nothing
    }

    override fun onItemReadyForPreview(content: ContentIdentity) {
        // do nothing
    }

    override fun onViewAttached() {
        super.onViewAttached()
        runWhileViewAttached(
                InterruptObservingWhenOfflineInteractor(GetAllFeaturedProducts(), ItemsListState.empty()).toTask { view?.showState(it) }
        )
    }
}
