package com.talnemex.androidtv.screens.subscriptions

import com.talnemex.features.pinCode.PinCodeValidationHelper
import com.talnemex.v3.items.LoadState
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.SubscriptionItem
import com.talnemex.v3.navigation.Router

/** What the subscriptions presenter asks of its view. */
interface SubscriptionsContract {
    val router: Router

    fun render(state: LoadState<SubscriptionsState>)

    fun close()
}

/** What the subscriptions view tells its presenter. */
interface SubscriptionsActions {
    fun onProductClicked(item: ProductItem)

    fun onSubscriptionClicked(item: SubscriptionItem)
}

/** The screen's content, with the pin prompt when one is open. */
data class SubscriptionsState(
    val subscriptions: List<SubscriptionItem>,
    val products: List<ProductItem>,
    val pinCodeValidation: PinCodeValidationHelper.Input?
)

/** The loaded data mapped by [transform]; loading and offline stay as they are. */
internal fun <T, R> LoadState<T>.map(transform: (T) -> R): LoadState<R> = when (this) {
    is LoadState.Success -> LoadState.Success(transform(data))
    LoadState.Loading -> LoadState.Loading
    LoadState.Offline -> LoadState.Offline
}
