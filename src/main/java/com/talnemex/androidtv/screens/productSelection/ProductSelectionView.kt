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
import com.talnemex.v3.navigation.Router

class ProductSelectionView(
    fragmentManager: FragmentManager,
    holder: GuidedScreenHolder,
    router: Router
) : MvpView<Any>(),
    ProductSelectionContract {
    private val screenHolder = holder
    private val router = router
    private val posterHeightRatio = 0.675f
    private val pinCodeValidator =
        PinCodeValidationHolder(fragmentManager, resources)
    private val chooseAction = GuidedAction.Header(resources.getString(R.string.choose_package))

    /**
     * Builds one product row plus, only when formatted labels carry a description, a description
     * row below it. With null labels the row has no subtitle and no description row follows.
     */
    private fun buildProductActions(item: ProductItem): List<GuidedAction> {
        val labels = item.plans.formatLabels(resources, extended = true)
        return listOf(
            GuidedAction.Item(
                item,
                item.name,
                labels?.subtitle,
                item.paymentStatus is PaymentStatus.Pending,
                onClick = ::onProductClick),
            labels?.description?.let { GuidedAction.Description(it) }
        ).filterNotNull()
    }

    private fun onProductClick(item: ProductItem) {
        router.openProductScreen(item.id)
    }

    private fun showProducts(state: ProductSelectionState) {
        // The header always comes first, then each product's rows in list order. A null product
        // list still shows the header alone.
        val actions = listOf(chooseAction) + (state.products.orEmpty())
            .flatMap(::buildProductActions)
        screenHolder.setActions(actions)
    }

    private fun showContentToPurchase(item: ContentToPurchase) {
        // The logo is preferred; the poster is used when there is no logo spec
        val spec = item.image
            ?.let {
                screenHolder.createImageSpec(
                    image = it,
                    placeholderRes = R.color.ui_kit_grey_6,
                    extraImageTransitionName = "logo",
                    widthRatio = 0.03f
                )
            }
            ?: item.poster
                ?.let {
                    screenHolder.createImageSpec(
                        image = it,
                        placeholderRes = R.color.card_background,
                        extraImageTransitionName = "poster",
                        heightRatio = posterHeightRatio
                    )
                }
        screenHolder.setContent(
            title = item.title,
            description = (item as? ContentToPurchase.Season)?.let { season ->
                resources.getString(R.string.season_number, season.number.toString())
            },
            caption = resources.getString(R.string.for_watching_buy),
            imageSpec = spec,
            logo = item.imageSource
        )
    }

    private fun showAdsDisabledMessage() {
        screenHolder.setContent(
            title = resources.getString(R.string.ad_disable_ads)
        )
    }

    override fun renderState(state: ProductSelectionState) {
        val alert = state.alert
        val content = state.content
        // Branch order matters: a dialog alert wins and leaves the content untouched. Content
        // states other than Purchase and AdsDisabled draw nothing here.
        when {
            alert is ProductSelectionAlert.Dialog -> GuidedStepDialogHelper.showDialog(
                screenHolder,
                alert.dialogState
            )
            content is ProductContentState.Purchase -> {
                showProducts(state)
                showContentToPurchase(content.purchase)
            }
            // AdsDisabled is matched by equality, not by type, unlike Purchase.
            content == ProductContentState.AdsDisabled -> {
                showProducts(state)
                showAdsDisabledMessage()
            }
        }
        // Runs for every state, so any alert that is not a Pin alert clears the pin error with
        // null.
        pinCodeValidator.setPinCodeError((state.alert as? ProductSelectionAlert.Pin)?.error)
    }

    override fun getRouter(): Router {
        return router
    }

    override fun close() {
        screenHolder.close()
    }
}
