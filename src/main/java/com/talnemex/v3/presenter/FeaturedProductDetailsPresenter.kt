/*
 * Shows featured product details from an injected observing interactor and caches the latest
 * possibly-offline state, which later user actions read. Payments and unsubscribing are delegated
 * to child presenters bound to the view's paymentFlow and unsubscribeFlow. Back handling and
 * payment start read the cached state, so before the first state arrives after attach they do
 * nothing.
 */
package com.talnemex.v3.presenter

import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.contract.FeaturedProductDetails
import com.talnemex.v3.interactors.offline.MayOfflineState
import com.talnemex.v3.interactors.products.ObserveFeaturedProductDetailsInteractor
import com.talnemex.v3.items.FeaturedProductDetailsItem
import com.talnemex.v3.items.PlanItem
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.ProductPaymentParams
import com.talnemex.v3.items.SubscriptionItem

class FeaturedProductDetailsPresenter(private val observeProductDetails: ObserveFeaturedProductDetailsInteractor) : MvpPresenter<FeaturedProductDetails.View>(), FeaturedProductDetails.Presenter {

    private var lastState: MayOfflineState<FeaturedProductDetailsItem?>? = null
    private val paymentFlowPresenter = bindChild(PaymentFlowPresenter()) { paymentFlow }
    private val unsubscribeFlowPresenter = bindChild(UnsubscribeFlowPresenter()) { unsubscribeFlow }

    override fun handleBackButton(): Boolean {
        // Back is consumed and the products flow is closed only when the cached product has both a
        // subscription and a promo. With no state yet, or either one missing, false lets the
        // caller handle back.
        val showPlans = lastState?.state?.let { it.subscription != null && it.promo != null } ?: false
        return if (showPlans) {
            view?.closeProductsFlow()
            true
        } else false
    }

    override fun onViewAttached() {
        super.onViewAttached()
        runWhileViewAttached(
                observeProductDetails.toTask {
                    lastState = it
                    view?.showState(it)
                }
        )
    }

    override fun startPaymentFlow(plan: PlanItem) {
        val currentProduct = lastState?.state
        if (currentProduct != null) {
            // Choosing the plan that is already pending starts nothing, so a second payment is not
            // opened for the same plan.
            if (currentProduct.pendingPlan?.plan?.id != plan.id) {
                val product = ProductItem(currentProduct.id, currentProduct.description.name, currentProduct.plans.plans)
                paymentFlowPresenter.startPaymentFlow(ProductPaymentParams(product, plan, currentProduct.promo, detailsShown = true))
            }
        }
    }


    override fun unsubscribe(subscription: SubscriptionItem) {
        // No new flow while a cancellation for this subscription is still in progress.
        if (!subscription.cancelingInProgress) {
            unsubscribeFlowPresenter.startUnsubscribeFlow(subscription)
        }
    }
}
