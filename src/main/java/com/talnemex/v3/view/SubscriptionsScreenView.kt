/*
 * Shows the subscriptions screen: it turns a ScreenState into loading and offline flags and a flat
 * list of mixed items that a data-bound layout reads. The list holds the header, then the user's
 * subscriptions or an empty-state label, then the available products under a second header if
 * there are any. Price clicks start the payment flow, while product and subscription clicks ask
 * for details and unsubscribe clicks ask to cancel, all through the presenter. The payment and
 * unsubscribe flows are exposed as their own sub-views.
 */
package com.talnemex.v3.view

import android.databinding.ObservableBoolean
import com.talnemex.adapters.IEventHandler
import com.talnemex.smartphone.R
import com.talnemex.utils.binding.DiffObservableList
import com.talnemex.v3.contract.SubscriptionsScreen
import com.talnemex.v3.items.HeaderItem
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.ScreenState
import com.talnemex.v3.items.ScreenStatus
import com.talnemex.v3.items.SubscriptionItem
import com.talnemex.v3.items.SubscriptionsScreenState as SubscriptionsScreenContent
import com.talnemex.v3.items.TextItem
import com.talnemex.v3.items.handlers.ProductItemHandler
import com.talnemex.v3.items.handlers.SubscriptionItemHandler
import com.talnemex.v3.navigation.Router

class SubscriptionsScreenView(
    viewContext: ViewContext,
    override val router: Router
) : ObservableView<SubscriptionsScreen.Presenter>(viewContext),
    SubscriptionsScreen.View,
    SubscriptionItemHandler,
    ProductItemHandler,
    IEventHandler {

    override val paymentFlow = PaymentFlowView(viewContext)
    override val unsubscribeFlow = UnsubscribeFlowView(viewContext)

    val items = DiffObservableList<Any>()
    val loading = ObservableBoolean(false)
    val noInternet = ObservableBoolean(false)

    /**
     * Each call sets both flags, so a status of LOADING gives loading true and noInternet false,
     * then clears the list.
     */
    override fun showState(state: ScreenState<SubscriptionsScreenContent>) {
        loading.set(state.status == ScreenStatus.LOADING)
        noInternet.set(state.status == ScreenStatus.OFFLINE)

        // takeIf gives null for any status other than CONTENT, and showContent returns Unit, so
        // items are cleared only when the status is not CONTENT or the content is null.
        state.content
            .takeIf { state.status == ScreenStatus.CONTENT }
            ?.let(::showContent) ?: items.clear()
    }

    private fun showContent(content: SubscriptionsScreenContent) {
        // For example, no subscriptions and two products give five items: the my-subscriptions
        // header, the no-subscriptions label, the available header and the two products.
        ArrayList<Any>().apply {
            addHeader(this, R.string.my_subscriptions)
            if (content.subscriptions.isEmpty()) {
                addLabel(this, R.string.no_subscriptions)
            } else {
                addAll(content.subscriptions)
            }

            if (content.products.isNotEmpty()) {
                addHeader(this, R.string.available_subscriptions)
                addAll(content.products)
            }
        }.also(items::update)
    }

    private fun addHeader(list: ArrayList<Any>, titleRes: Int) {
        list.add(HeaderItem(getString(titleRes)))
    }

    private fun addLabel(list: ArrayList<Any>, textRes: Int) {
        list.add(TextItem(getString(textRes)))
    }

    /**
     * A price click starts payment, while a plain product click only opens its details.
     */
    fun onPriceClick(item: ProductItem) {
        getPresenter()?.startPaymentFlow(item)
    }

    override fun onProductClick(item: ProductItem) {
        getPresenter()?.showDetails(item)
    }

    override fun onSubscriptionClick(item: SubscriptionItem) {
        getPresenter()?.showDetails(item)
    }

    override fun onUnsubscribeClick(item: SubscriptionItem) {
        getPresenter()?.unsubscribe(item)
    }
}
