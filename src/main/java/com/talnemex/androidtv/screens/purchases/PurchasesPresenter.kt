/*
 * Loads purchases page by page and streams each update to the attached view, sending purchase
 * clicks to product details. A paginated interactor fetches the data, and an offline interactor
 * wraps it, so the view receives the offline layer's state. Destroying the presenter cancels the
 * paginated loading.
 */
package com.talnemex.androidtv.screens.purchases

import com.talnemex.features.purchases.GetPurchasesListInteractor
import com.talnemex.features.purchases.Purchase
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.interactors.offline.OfflineInteractor
import com.talnemex.v3.items.params.PaginationParams
import com.talnemex.v3.navigation.Router
import com.talnemex.difflist.DiffListData
import common.ui.lists.paging.interactors.PaginatedInteractor

class PurchasesPresenter :
    MvpPresenter<PurchasesViewContract>(),
    PurchasesPresenterContract {
    private val paginatedInteractor =
        PaginatedInteractor(
            GetPurchasesListInteractor,
            PaginationParams()
        )
    private val offlineInteractor = OfflineInteractor(
        paginatedInteractor,
        DiffListData(emptyList<Purchase>(), hasMore = true)
    )

    override fun onViewAttached() {
        super.onViewAttached()

        addTask(
            offlineInteractor.toTask() { update ->
                withView { renderState(update) }
            }
        )
    }

    override fun onPurchaseClick(router: Router, item: Purchase) {
        router.showProductDetails(item.product.id)
    }

    override fun close() = withView { this.close() }

    override fun onDestroy() {
        paginatedInteractor.cancel()
    }
}
