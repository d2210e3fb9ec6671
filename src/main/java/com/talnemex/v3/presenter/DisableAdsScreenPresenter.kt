package com.talnemex.v3.presenter

import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.contract.DisableAdsScreen
import com.talnemex.v3.interactors.products.ObserveDisableAdsScreenState
import com.talnemex.v3.interactors.utils.DelayInteractor
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.ProductPaymentParams
import java.util.concurrent.TimeUnit

class DisableAdsScreenPresenter : MvpPresenter<DisableAdsScreen.View>(), DisableAdsScreen.Presenter {

    /**
     * Holds the previous emission so that only a change into Subscribed starts the close timer,
     * not each repeated Subscribed.
     */
    internal var lastState: DisableAdsScreen.State? = null
    private val paymentFlowPresenter = bindChild(PaymentFlowPresenter()) { paymentFlow }
    internal val closeTimer = DelayInteractor(closeScreenDelaySec, TimeUnit.SECONDS)
    private val observeState = ObserveDisableAdsScreenState()

    override fun onViewAttached() {
        super.onViewAttached()
        // Detaching cancelled a pending close timer, so a Subscribed state on this attach starts
        // it again.
        lastState = null
        runWhileViewAttached(
                observeState.toTask { state ->
                    view?.renderState(state)
                    // Close the screen a few seconds after the subscription becomes active
                    if (state != lastState && state == DisableAdsScreen.State.Subscribed) {
                        // closeScreenDelaySec is 5, so the screen closes 5 seconds after the first
                        // Subscribed state since the view attached.
                        runWhileViewAttached(closeTimer.toTask { view?.closeScreen() })
                    }
                    // Updated after the check so the comparison above sees the previous state.
                    lastState = state
                }
        )
    }

    override fun showDetails(product: ProductItem) = paymentFlowPresenter.showDetails(product)
    override fun startPaymentFlow(product: ProductItem) = paymentFlowPresenter.startPaymentFlow(ProductPaymentParams(product))

    companion object {
        private const val closeScreenDelaySec = 5L
    }
}
