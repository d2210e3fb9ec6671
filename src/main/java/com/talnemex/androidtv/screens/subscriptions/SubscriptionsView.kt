/*
 * Shows the subscriptions screen as one flat list of guided actions, rebuilt from the presenter's
 * load state on each render. A success state lists the user's subscriptions under one header and
 * the products on offer under another. Loading shows a single empty action, offline shows a
 * no-internet label, and any other state leaves the list as it was. Item clicks go back to the
 * presenter and are dropped while it is null.
 */
package com.talnemex.androidtv.screens.subscriptions

import android.content.res.Resources
import androidx.fragment.app.FragmentManager
import com.talnemex.app.TvApplication
import com.talnemex.androidtv.guided.GuidedAction
import com.talnemex.androidtv.guided.GuidedScreenHolder
import com.talnemex.features.pinCode.PinCodeValidationHolder
import com.talnemex.leanback.R
import com.talnemex.mvp.MvpView
import com.talnemex.v3.items.LoadState
import com.talnemex.v3.items.PaymentStatus
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.SubscriptionItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.utils.ProductPriceFormatter

class SubscriptionsView(
    override val router: Router,
    private val guidedScreenHolder: GuidedScreenHolder,
    fragmentManager: FragmentManager
) : MvpView<SubscriptionsPresenter>(), SubscriptionsContract {

    /**
     * Created once and rebound on every render, so the PIN prompt follows whatever the latest
     * state carries.
     */
    private val pinCodeValidationHolder = PinCodeValidationHolder(
        fragmentManager,
        resources
    )

    /**
     * These fixed rows are built once and the same instances are reused in every list that render
     * builds.
     */
    private val noSubscriptionsAction =
        GuidedAction.Description(resources.getString(R.string.no_subscriptions))
    private val mySubscriptionsAction =
        GuidedAction.Header(resources.getString(R.string.my_subscriptions))
    private val availableSubscriptionsAction =
        GuidedAction.Header(resources.getString(R.string.available_subscriptions))
    private val noInternetAction =
        GuidedAction.Label(resources.getString(R.string.no_internet_connection))

    /**
     * Returns one or two rows: the product item, plus a description row when the formatted plan
     * has one.
     */
    private fun buildProductActions(item: ProductItem): List<GuidedAction> {
        // When no plan is formatted this is null, and the item shows no price and gets no
        // description row.
        val plan = item.plans.formatPrice(resources, includeDescription = true)
        // The description row is only added when the plan provides one
        return listOfNotNull(
            GuidedAction.Item(
                item = item,
                title = item.name.orEmpty(),
                description = plan?.priceText,
                loading = item.paymentStatus is PaymentStatus.Pending,
                onClick = ::onProductClick
            ),
            plan?.description?.let { GuidedAction.Description(it) })
    }

    private fun onProductClick(item: ProductItem) {
        presenter?.onProductClicked(item)
    }

    /**
     * The item shows a loading state while a cancellation of this subscription is in progress.
     */
    private fun buildSubscriptionAction(item: SubscriptionItem): GuidedAction = GuidedAction.Item(
        item = item,
        title = item.product.name.orEmpty(),
        description = ProductPriceFormatter.format(item),
        loading = item.cancelingInProgress,
        onClick = ::onSubscriptionClick
    )

    private fun onSubscriptionClick(item: SubscriptionItem) {
        presenter?.onSubscriptionClicked(item)
    }

    override fun close() = guidedScreenHolder.close()

    /**
     * Only the screen title is set here; the actions wait for the first render.
     */
    init {
        guidedScreenHolder.setContent(resources.getString(R.string.subscriptions))
    }

    override fun render(state: LoadState<SubscriptionsState>) {
        val data = (state as? LoadState.Success<SubscriptionsState>)?.data

        // Bound before the list is built, so any state other than success clears the validation
        // with null.
        pinCodeValidationHolder.bind(data?.pinCodeValidation)

        if (data != null) {
            // Example: 2 subscriptions and 3 products, one with a description, give header, 2
            // items, header and 4 product rows, 8 in all.
            guidedScreenHolder.setActions(
                listOfNotNull(
                    mySubscriptionsAction,
                    if (data.subscriptions.isEmpty()) noSubscriptionsAction else null,
                    *data.subscriptions.map { buildSubscriptionAction(it) }.toTypedArray(),
                    availableSubscriptionsAction,
                    *data.products.flatMap { buildProductActions(it) }.toTypedArray()
                )
            )
        } else {
            when (state) {
                is LoadState.Loading -> {
                    guidedScreenHolder.setActions(listOf(GuidedAction.Empty))
                }
                is LoadState.Offline -> {
                    guidedScreenHolder.setActions(listOf(noInternetAction))
                }
                else -> {}
            }
        }
    }
}
