/*
 * Renders the subscriptions screen from a stream of SubscriptionsScreenState. Product actions are
 * delegated to two child presenters, one for payment and one for unsubscribing. Each child is
 * bound to its matching part of the view. The state stream is started on every attach through
 * runWhileViewAttached, and each emission is shown as it arrives.
 */
package com.talnemex.v3.presenter

import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.contract.SubscriptionsScreen
import com.talnemex.v3.interactors.core.ObserveScreenStateInteractor
import com.talnemex.v3.interactors.subscriptions.ObserveSubscriptionsScreenStateInteractor
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.ProductPaymentParams
import com.talnemex.v3.items.SubscriptionItem
import com.talnemex.v3.items.SubscriptionsScreenState

class SubscriptionsScreenPresenter :
    MvpPresenter<SubscriptionsScreen.View>(),
    SubscriptionsScreen.Presenter {

    private val paymentFlowPresenter = bindChild(PaymentFlowPresenter()) { paymentFlow }
    private val unsubscribeFlowPresenter = bindChild(UnsubscribeFlowPresenter()) { unsubscribeFlow }

    /**
     * Wraps the subscriptions-specific state interactor in the generic screen-state interactor.
     */
    private val observeContent =
        ObserveScreenStateInteractor<SubscriptionsScreenState>(ObserveSubscriptionsScreenStateInteractor())

    override fun onViewAttached() {
        super.onViewAttached()
        runWhileViewAttached(
            observeContent.toTask(
                onNext = {
                    view?.showState(it)
                }
            )
        )
    }

    /**
     * An existing subscription opens product details through the router by product id. A bare
     * ProductItem, in the overload below, goes to the payment flow instead.
     */
    override fun showDetails(item: SubscriptionItem) {
        view?.router?.showProductDetails(item.product.id)
    }

    override fun showDetails(product: ProductItem) {
        paymentFlowPresenter.showDetails(product)
    }

    override fun startPaymentFlow(product: ProductItem) {
        // Only the product is set; every other payment parameter keeps the default of
        // ProductPaymentParams.
        paymentFlowPresenter.startPaymentFlow(ProductPaymentParams(product = product))
    }

    override fun unsubscribe(item: SubscriptionItem) {
        unsubscribeFlowPresenter.startUnsubscribeFlow(item)
    }
}
