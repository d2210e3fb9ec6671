/*
 * Renders the product-selection screen as a guided step, with a header, product actions and a
 * content panel. renderState is the single entry point. It picks a dialog, the panel for the item
 * being bought, or an ads-disabled panel from the state, and then always rebinds the PIN
 * validator. Clicking a product leaves the screen through the router to that product's details.
 */
package com.talnemex.androidtv.screens.productSelection

import androidx.fragment.app.FragmentManager
import com.talnemex.androidtv.guided.GuidedAction
import com.talnemex.androidtv.guided.GuidedScreenHolder
import com.talnemex.androidtv.utils.GuidedStepDialogHelper
import com.talnemex.features.pinCode.PinCodeValidationHolder
import com.talnemex.leanback.R
import com.talnemex.mvp.MvpView
import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.items.PaymentStatus
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.logo
import com.talnemex.v3.items.poster
import com.talnemex.androidtv.screens.productDetails.formatPrice
import com.talnemex.v3.navigation.Router

class ProductSelectionView(
    fragmentManager: FragmentManager,
    holder: GuidedScreenHolder,
    router: Router
) : MvpView<Any>(),
    ProductSelectionContract {
    private val screenHolder = holder
    private val router = router
    /**
     * Passed as the aspect ratio for poster images only; logo images do not use it.
     */
    private val posterHeightRatio = 0.675f
    private val pinCodeValidator =
        PinCodeValidationHolder(fragmentManager, resources)
    private val chooseAction = GuidedAction.Header(resources.getString(R.string.choose_package))

    /**
     * Each product yields one or two actions: a clickable item carrying the best plan's price,
     * plus a description row only when that price has a subtitle. The fourth Item argument is true
     * only for a Pending payment status.
     */
    private fun buildProductActions(item: ProductItem): List<GuidedAction> {
        // This is null when there is no best plan, which leaves the item without price text and
        // drops the description row.
        val labels = item.productPlans.getBestPlan()?.formatPrice(resources, oneLine = true)
        return listOf(
            GuidedAction.Item(
                item,
                item.name.orEmpty(),
                labels?.text,
                item.paymentStatus is PaymentStatus.Pending,
                onClick = ::onProductClick),
            labels?.subtitle?.let { GuidedAction.Description(it) }
        ).filterNotNull()
    }

    private fun onProductClick(item: ProductItem) {
        router.showProductDetails(item.id)
    }

    private fun showProducts(state: ProductSelectionState) {
        // Example: two products where only the first has a price subtitle give four actions:
        // header, item, description, item. A null product list gives only the header.
        val actions = listOf(chooseAction) + (state.products.orEmpty())
            .flatMap(::buildProductActions)
        screenHolder.setActions(actions)
    }

    private fun showContentToPurchase(item: ContentToPurchase) {
        // The logo is preferred; the poster is used when there is no logo spec
        val spec = item.logo
            ?.let {
                screenHolder.createWebItem(
                    image = it,
                    backgroundColor = R.color.ui_kit_grey_6,
                    transitionName = "logo",
                    sizeProportionPadding = 0.03f
                )
            }
            ?: item.poster
                ?.let {
                    screenHolder.createWebItem(
                        image = it,
                        backgroundColor = R.color.card_background,
                        transitionName = "poster",
                        aspectRatio = posterHeightRatio
                    )
                }
        // The subtitle is set only for a Season, and the image stays null when the item has
        // neither a logo nor a poster.
        screenHolder.setContent(
            title = item.title,
            subtitle = (item as? ContentToPurchase.Season)?.let { season ->
                resources.getString(R.string.season_number, season.number.toString())
            },
            description = resources.getString(R.string.for_watching_buy),
            image = spec
        )
    }

    private fun showAdsDisabledMessage() {
        screenHolder.setContent(
            title = resources.getString(R.string.ad_disable_ads)
        )
    }

    override fun renderState(state: ProductSelectionState) {
        val alert = state.alert
        val content = state.source
        // Only the first matching branch runs, so a Dialog alert skips the product and content
        // update for this state. A source that is neither ForContent nor Default changes nothing
        // on screen.
        when {
            alert is ProductSelectionAlert.Dialog -> GuidedStepDialogHelper.showDialog(
                screenHolder,
                alert.dialogState
            )
            content is ProductContentState.ForContent -> {
                showProducts(state)
                showContentToPurchase(content.content)
            }
            content == ProductContentState.Default -> {
                showProducts(state)
                showAdsDisabledMessage()
            }
        }
        // This runs after every branch, and the validator gets null whenever the alert is not a
        // Pin alert, including while a dialog is shown.
        pinCodeValidator.bind((state.alert as? ProductSelectionAlert.Pin)?.input)
    }

    override fun getRouter(): Router {
        return router
    }

    override fun close() {
        screenHolder.close()
    }
}
