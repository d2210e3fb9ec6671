/*
 * Shows a payment methods screen for one product, plan and optional promo. After the view
 * attaches, it renders each screen state, and once the content status is Subscribed it closes the
 * screen after a five-second delay. Choosing a method hands the purchase to a child
 * PaymentFlowPresenter.
 */
package com.talnemex.v3.presenter

import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.contract.PaymentMethods
import com.talnemex.v3.interactors.core.ObserveScreenStateInteractor
import com.talnemex.v3.interactors.payment.ObservePaymentMethodsScreenInteractor
import com.talnemex.v3.interactors.utils.DelayInteractor
import com.talnemex.v3.items.PaymentStatus
import com.talnemex.v3.items.PlanItem
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.ProductPaymentParams
import com.talnemex.v3.items.PromoCodeItem
import com.talnemex.v3.items.payments.PaymentMethodItem

import java.util.concurrent.TimeUnit

class PaymentMethodsPresenter(
    val product: ProductItem,
    val plan: PlanItem,
    val promo: PromoCodeItem?
) : MvpPresenter<PaymentMethods.View>(), PaymentMethods.Presenter {
    private val paymentFlow = bindChild(PaymentFlowPresenter()) { paymentFlow }

    private val observeContent = ObserveScreenStateInteractor(
        ObservePaymentMethodsScreenInteractor(product, plan)
    )
    /**
     * Shared by all Subscribed emissions; each such emission starts another delayed close task.
     */
    internal val delayedClose = DelayInteractor(5, TimeUnit.SECONDS)

    override fun onViewAttached() {
        super.onViewAttached()
        runWhileViewAttached(observeContent.toTask { state ->
            view?.showState(state)
            // status is null when the state has no content, and it then falls into the empty else
            // branch.
            state.content?.status.let { status ->
                when(status) {
                    is PaymentStatus.Subscribed -> {
                        // Close the screen a few seconds after the subscription is confirmed
                        runWhileViewAttached(delayedClose.toTask {
                            view?.router?.closeScreen()
                        })
                    }
                    else -> {}
                }
            }
        })
    }

    override fun startPaymentFlow(method: PaymentMethodItem) {
        // The three true values fill the params by position between promo and the chosen method.
        paymentFlow.startPaymentFlow(ProductPaymentParams(product, plan, promo, true, true, true, method))
    }
}
