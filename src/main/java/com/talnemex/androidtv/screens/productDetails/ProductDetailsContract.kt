package com.talnemex.androidtv.screens.productDetails

import com.talnemex.features.pinCode.PinCodeValidationHelper
import com.talnemex.features.products.ProductInfo
import com.talnemex.v3.items.AlertDialogState
import com.talnemex.v3.items.ContentState
import com.talnemex.v3.items.PaymentStatus
import com.talnemex.v3.items.PlanItem
import com.talnemex.v3.items.ProductPlans
import com.talnemex.v3.items.SubscriptionItem
import com.talnemex.v3.items.payments.PaymentMethodItem
import com.talnemex.v3.navigation.Router

/** What the product details presenter asks of its view. */
interface ProductDetailsViewContract {
    fun getRouter(): Router

    fun updateState(state: ProductDetailsState)

    fun onClose()
}

/** What the product details view tells its presenter. */
interface ProductDetailsPresenterContract {
    fun onPlanSelected(plan: PlanItem)

    fun onPlanFocusGain(plan: PlanItem)

    fun onContentInfoClick()

    fun onPaymentMethodClick(method: PaymentMethodItem)

    fun onUnsubscribeClick()
}

/** The whole screen: the product part and what is asked of the user over it. */
data class ProductDetailsState(
    val content: ContentState<ProductData>,
    val interaction: ProductDetailsInteraction?
)

/** The product and what can be done about paying for it. */
data class ProductData(
    val product: ProductInfo,
    val paymentState: ProductPaymentState
)

sealed class ProductPaymentState {
    /** The ways to pay for the selected [plan]. */
    data class PaymentMethods(val methods: List<PaymentMethodItem>, val plan: PlanItem) : ProductPaymentState()

    /** The plans to choose from, with the last payment's error and the subscriptions the focused plan conflicts with. */
    data class PlanSelection(
        val offer: ProductPlans,
        val error: PaymentStatus.Error?,
        val conflictingSubscriptions: List<String>
    ) : ProductPaymentState()

    /** A payment for [plan] is under way. */
    data class Processing(val plan: PlanItem) : ProductPaymentState()

    data class Subscribed(val subscription: SubscriptionItem) : ProductPaymentState()
}

sealed class ProductDetailsInteraction {
    data class Dialog(val dialog: AlertDialogState) : ProductDetailsInteraction()

    data class PinValidation(val request: PinCodeValidationHelper.Input) : ProductDetailsInteraction()
}

/** Loaded only when both are loaded; otherwise offline if either is, else loading. */
internal fun <A, B, R> combine(a: ContentState<A>, b: ContentState<B>, transform: (A, B) -> R): ContentState<R> = when {
    a is ContentState.Loaded && b is ContentState.Loaded -> ContentState.Loaded(transform(a.data, b.data))
    a is ContentState.Offline || b is ContentState.Offline -> ContentState.Offline
    else -> ContentState.Loading
}
