/*
 * Shows a disable-ads screen: a product list plus subscribed, loading and no-products views driven
 * by a single state value. The adapter is built and attached once in init, and each renderState
 * replaces the whole list and recomputes all three visibilities. Item taps are forwarded to the
 * attached presenter, and closeScreen finishes the host activity.
 */
package com.talnemex.v3.view

import android.app.Activity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import com.talnemex.difflist.DiffAdapter
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.R
import com.talnemex.v3.contract.DisableAdsScreen
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.ProductViewHolder

class DisableAdsScreenView(
    private val activity: Activity,
    private val list: RecyclerView,
    private val subscribedLabel: View,
    private val loadingIndicator: View,
    private val noProductsLabel: View,
    private val router: Router
) : MvpView<DisableAdsScreen.Presenter>(), DisableAdsScreen.View {

    private val adapter = DiffAdapter.create {
        register<ProductItem>(R.layout.item_product_v2) {
            // Taps go through presenter?. so they are dropped while no presenter is attached; the
            // first lambda opens details and the trailing one starts payment.
            ProductViewHolder(it, { presenter?.showDetails(it) }) { presenter?.startPaymentFlow(it) }
        }
    }

    override val paymentFlow = PaymentFlowView(activity, router)

    init {
        list.layoutManager = LinearLayoutManager(list.context)
        list.adapter = adapter
    }

    override fun closeScreen() {
        // A repeated close request while the activity is already finishing does nothing.
        activity.takeUnless { it.isFinishing }?.finish()
    }

    override fun renderState(state: DisableAdsScreen.State) {
        // Only AvailableInProducts carries products; every other state yields null here.
        val products = (state as? DisableAdsScreen.State.AvailableInProducts)?.products

        // Non-product states clear the list by showing an empty one.
        adapter.showItems(products ?: emptyList())

        subscribedLabel.setVisible(state == DisableAdsScreen.State.Subscribed)
        loadingIndicator.setVisible(state == DisableAdsScreen.State.Loading)
        // A null products value from another state keeps this hidden, so it appears only for
        // AvailableInProducts with zero items.
        noProductsLabel.setVisible(products?.isEmpty() == true)
    }
}
