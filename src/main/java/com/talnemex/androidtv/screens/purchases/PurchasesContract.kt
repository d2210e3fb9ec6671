package com.talnemex.androidtv.screens.purchases

import com.talnemex.difflist.DiffListData
import com.talnemex.features.purchases.Purchase
import com.talnemex.v3.interactors.offline.ListUpdate
import com.talnemex.v3.navigation.Router

/** What the purchases presenter asks of its view. */
interface PurchasesViewContract {
    fun renderState(state: ListUpdate<DiffListData<Purchase>>)

    fun close()
}

/** What the purchases view tells its presenter. */
interface PurchasesPresenterContract {
    fun onPurchaseClick(router: Router, item: Purchase)

    fun close()
}
