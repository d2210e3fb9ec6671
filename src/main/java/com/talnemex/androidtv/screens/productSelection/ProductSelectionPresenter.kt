/*
 * Builds the product-selection screen's state from three inputs: the product list from the
 * subscriptions interactor, a PIN-entry input and an alert dialog state. Each input calls
 * updateView when it changes, so the view always gets a complete ProductSelectionState. The source
 * picked by the factory decides whether products come from one content id or the base product
 * list. Products are collected only while a view is attached, and a pending list signals a
 * subscriptions change after a delay.
 */
package com.talnemex.androidtv.screens.productSelection

import com.talnemex.api.ApiSubscriptions
import com.talnemex.v3.items.AlertDialogState
import com.talnemex.features.payments.PurchaseHelper
import com.talnemex.features.pinCode.PinCodeValidationHelper
import com.talnemex.kotlin.extensions.rx.toFlow
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.v3.interactors.subscriptions.ObserveSubscriptionsAndProductsInteractor
import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.ProductList
import com.talnemex.v3.entities.payments.SubscriptionsManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect

/**
 * The constructor is private, so instances come only from the Factory methods, and the source
 * stays fixed for the presenter's lifetime.
 */
class ProductSelectionPresenter private constructor(private val source: ProductContentState) : MvpPresenter<ProductSelectionContract>() {
    private var products: ProductList? = null
    private var alertDialogState: AlertDialogState? = null
    private var pinInput: PinCodeValidationHelper.Input? = null

    private val subscriptionsInteractor = ObserveSubscriptionsAndProductsInteractor {
        // ForContent asks for the products of that single content id, and Default asks for all
        // products; both map each DTO to a ProductItem.
        val userSubscriptionsSource = when (source) {
            is ProductContentState.ForContent ->
                ApiSubscriptions().getProductsByContentIds(listOf(source.content.id)).map { list -> list.map { ProductItem.fromDto(it) } }
            // No configured product ids are served here, so the default offer is every base product.
            is ProductContentState.Default -> ApiSubscriptions().products
                .map { list -> list.map { ProductItem.fromDto(it) } }
        }
        userSubscriptionsSource
    }

    private val pinCodeValidationHelper = PinCodeValidationHelper(
        { pinInput = it; updateView() },
        { withView { getRouter().goBack() } })

    init {
        PurchaseHelper(
            appResources,
            pinCodeValidationHelper,
            { state -> alertDialogState = state; updateView() },
            { action -> withView { action(getRouter()) } }
        )
    }

    // Drawn on the main thread: the products arrive on the coroutine's background thread.
    private fun updateView() = postWithView {
        renderState(
            ProductSelectionState(
                products = products?.items,
                alert = pinInput?.let { ProductSelectionAlert.Pin(it) } ?: alertDialogState?.let { ProductSelectionAlert.Dialog(it) },
                source = source
            )
        )
    }

    override fun onViewAttached() {
        super.onViewAttached()
        updateView()

        runWhileViewAttached {
            subscriptionsInteractor.interact(NoParams())
                .toFlow()
                .collect {
                    products = it
                    updateView()
                    // The delay runs inside collect, so the next emission waits until the 5000 ms
                    // pass; a null or non-pending list skips the signal.
                    if (products?.isPending() == true) {
                        delay(PENDING_RECHECK_MS)
                        SubscriptionsManager.onSubscriptionsChanged()
                    }
                }
        }
    }

    companion object Factory {
        private const val PENDING_RECHECK_MS = 5000L

        fun createDefault() = ProductSelectionPresenter(ProductContentState.Default)
        fun createForContent(content: ContentToPurchase) = ProductSelectionPresenter(ProductContentState.ForContent(content))
    }
}
