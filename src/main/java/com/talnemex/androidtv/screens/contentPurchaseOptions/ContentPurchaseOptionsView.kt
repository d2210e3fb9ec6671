/*
 * Shows the purchase choices for one piece of content as a guided screen, driven by the presenter
 * through render. Each render either shows a single empty action or a list of actions built from
 * PurchaseOptions. It also fills the screen header with the content's title, an optional season
 * subtitle and a logo or poster image. The action list and the header are each cached against the
 * last value used, so repeated renders with equal data do not rebuild them. Clicks on the actions
 * are forwarded to the presenter, if one is attached.
 */
package com.talnemex.androidtv.screens.contentPurchaseOptions

import com.talnemex.androidtv.guided.GuidedAction
import com.talnemex.androidtv.guided.GuidedScreenHolder
import com.talnemex.leanback.R
import com.talnemex.mvp.MvpView
import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.items.PaymentStatus
import com.talnemex.v3.items.PurchaseOptions
import com.talnemex.v3.items.logo
import com.talnemex.v3.items.poster
import com.talnemex.v3.navigation.Router

class ContentPurchaseOptionsView(
    private val router: Router,
    private val holder: GuidedScreenHolder
) : MvpView<ContentPurchaseOptionsContract>(), ContentPurchaseOptionsScreen {

    override fun getRouter() = router
    /**
     * Holds the options the cached actions were built from; compared by equality, so only a
     * changed value rebuilds the list.
     */
    private var purchaseOptions: PurchaseOptions? = null
    private var contentToPurchase: ContentToPurchase? = null
    private var actions: List<GuidedAction> = emptyList()

    /**
     * Builds the rows in a fixed order: subscription, purchase, rent, seasons, then an error line.
     * listOfNotNull drops each row whose source is absent, so the list can be empty.
     */
    private fun getOrCreateActions(options: PurchaseOptions): List<GuidedAction> {
        if (purchaseOptions != options) {
            purchaseOptions = options
            actions = listOfNotNull(
                options.subscription?.let {
                    // Its description is the top-level options.price, while the purchase and rent
                    // rows show their own plan's price.
                    GuidedAction.Simple(
                        title = resources.getString(R.string.by_subscription),
                        description = options.price,
                        onClick = { presenter?.onSubscriptionClick() }
                    )
                },
                options.buyPlan?.let {
                    GuidedAction.Simple(
                        title = resources.getString(R.string.purchase),
                        description = it.price,
                        onClick = { presenter?.onPurchaseClick() }
                    )
                },
                options.rentPlan?.let {
                    GuidedAction.Simple(
                        title = resources.getString(R.string.rent),
                        description = it.price,
                        onClick = { presenter?.onRentClick() }
                    )
                },
                options.seasonsOptions.takeIf { it.isNotEmpty() }?.let {
                    // Appears only when seasonsOptions is non-empty, and carries no price.
                    GuidedAction.Simple(
                        title = resources.getString(R.string.by_seasons),
                        onClick = { presenter?.onSeasonsOptionsClick() }
                    )
                },
                (options.status as? PaymentStatus.Error)?.let {
                    // Shown only when the status is PaymentStatus.Error, as red text rather than a
                    // clickable row.
                    GuidedAction.Description(
                        text = it.formatMessage(resources),
                        textColorRes = R.color.error_color
                    )
                }
            )
        }
        return actions
    }

    override fun render(state: ContentPurchaseOptionsState) {
        holder.setActions(
            if (state.options.isEmpty) {
                listOf(GuidedAction.Empty)
            } else {
                getOrCreateActions(state.options)
            }
        )
        showContent(state.content)
    }

    private fun showContent(contentToPurchase: ContentToPurchase) {
        // Equal content leaves the header as it is, so the image is not recreated on every render.
        if (contentToPurchase == this.contentToPurchase) return
        this.contentToPurchase = contentToPurchase
        val logo = contentToPurchase.logo?.let {
            holder.createWebItem(
                image = it,
                backgroundColor = R.color.ui_kit_grey_6,
                transitionName = "logo",
                sizeProportionPadding = 0.03f
            )
        }
        // The logo wins; the poster is used only when there is no logo, and with neither, the
        // header gets a null image.
        val image = logo ?: contentToPurchase.poster?.let {
            holder.createWebItem(
                image = it,
                backgroundColor = R.color.card_background,
                transitionName = "poster",
                aspectRatio = posterBias
            )
        }
        holder.setContent(
            title = contentToPurchase.title,
            subtitle = contentToPurchase.let { content ->
                if (content is ContentToPurchase.Season) {
                    resources.getString(
                        R.string.season_number,
                        content.number.toString()
                    )
                } else {
                    null
                }
            },
            description = resources.getString(R.string.for_watching_buy),
            image = image
        )
    }

    override fun release() {
        // Closes the holder that this view was given.
        holder.close()
    }

    companion object {
        /**
         * Passed as the poster's aspectRatio; the logo uses size padding instead.
         */
        private val posterBias = 0.675F
    }
}
