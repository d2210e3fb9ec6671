/*
 * Presenter for a subscriptions screen. While a view is attached, it watches connectivity: when
 * online it streams screen state from the interactor, and when offline it shows an empty state,
 * re-rendering after each change. Product and subscription clicks pass through a PIN check before
 * routing to product details, and the PIN helper's input is stored and merged into every render.
 */
package com.talnemex.androidtv.screens.subscriptions

import com.talnemex.features.offlineDetection.OfflineHandler
import com.talnemex.features.pinCode.PinCodeValidationHelper
import com.talnemex.kotlin.extensions.rx.toFlow
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.interactors.EmptyParams
import com.talnemex.v3.interactors.subscriptions.ObserveSubscriptionsScreenStateInteractor
import com.talnemex.v3.items.LoadState
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.SubscriptionItem
import com.talnemex.v3.items.SubscriptionsScreenState
import kotlinx.coroutines.flow.collect

class SubscriptionsPresenter : MvpPresenter<SubscriptionsView>(), SubscriptionsActions {
    /**
     * Starts as loading, so the render done on attach shows loading until the first emission
     * arrives.
     */
    private var subscriptionsState: LoadState<SubscriptionsScreenState> = LoadState.loading()
    private var pinInput: PinCodeValidationHelper.Input? = null

    /**
     * onReady keeps the helper's input and re-renders with it; onCancel closes the view.
     */
    private val pinCodeHelper = PinCodeValidationHelper(
            onReady = {
                pinInput = it
                updateView()
            },
            onCancel = {
                withView { close() }
            }
    )
    private val interactor = ObserveSubscriptionsScreenStateInteractor()

    override fun onProductClicked(item: ProductItem) {
        goToProductDetailsAfterPinCheck(item.id)
    }

    override fun onSubscriptionClicked(item: SubscriptionItem) {
        goToProductDetailsAfterPinCheck(item.product.id)
    }

    override fun onViewAttached() {
        super.onViewAttached()
        // Renders the current state at once, before any connectivity callback fires.
        updateView()

        runWhileViewAttached {
            OfflineHandler.observeOnline(
                    onConnected = {
                        interactor.interact(EmptyParams()).toFlow().collect {
                            // Each emission replaces the whole state.
                            subscriptionsState = LoadState.loaded(it)
                            updateView()
                        }
                    },
                    onDisconnected = {
                        subscriptionsState = LoadState.empty()
                        updateView()
                    }
            )
        }
    }

    private fun goToProductDetailsAfterPinCheck(id: String) {
        runWhileViewAttached {
            pinCodeHelper.checkPin {
                withView { router.showProductDetails(id) }
            }
        }
    }

    private fun updateView() {
        withView {
            // pinInput is read at render time, so both data updates and PIN updates reach the view
            // through this one method.
            render(subscriptionsState.map { SubscriptionsState(it.subscriptions, it.products, pinInput) })
        }
    }
}
