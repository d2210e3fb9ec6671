/*
 * Presents purchase options for one piece of content. It renders them when the view attaches and
 * refreshes them on each payment status update. Each button opens a router screen, and the rent,
 * purchase and subscription buttons also log an analytics event. options is the only mutable
 * state: the status collector replaces it, and the draw and seasons handler read the latest copy.
 */
package com.talnemex.androidtv.screens.contentPurchaseOptions

import com.talnemex.analytics.AnalyticsEvents
import com.talnemex.analytics.ResourceType
import com.talnemex.analytics.ResourceTypeMapper
import com.talnemex.kotlin.extensions.rx.toFlow
import com.talnemex.app.Analytics
import com.talnemex.mvp.MvpPresenter
import com.talnemex.v3.entities.payments.PaymentStatusManager
import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.PaymentStatus
import com.talnemex.v3.items.PurchaseOptions
import kotlinx.coroutines.flow.collect

class ContentPurchaseOptionsPresenter(
    private val content: ContentToPurchase,
    private var options: PurchaseOptions
) : MvpPresenter<ContentPurchaseOptionsScreen>(),
    ContentPurchaseOptionsContract {

    override fun onViewAttached() {
        super.onViewAttached()

        // Refresh the options on every payment status change and close once the content is purchased
        runWhileViewAttached {
            PaymentStatusManager.observeProductsStatuses().toFlow().collect { statuses ->
                options = options.withStatuses(statuses.data)
                // Once the content is purchased there is nothing left to choose, so the view is
                // released instead of redrawn.
                if (options.status is PaymentStatus.Purchased) {
                    withView { release() }
                } else {
                    updateView()
                }
            }
        }

        // Draws the initial options at once, without waiting for the first status emission.
        updateView()
    }

    private fun trackPurchase(isSubscription: Boolean) {
        // The content type becomes an analytics resource type; subscription taps log
        // subscriptionClicked, while rent and purchase taps log purchaseClicked.
        val resourceType: ResourceType = ResourceTypeMapper.fromContentType(content.contentIdentity.type)
        Analytics.sendEvent(
            if (isSubscription) {
                AnalyticsEvents.subscriptionClicked(resourceType, content.id)
            } else {
                AnalyticsEvents.purchaseClicked(resourceType, content.id)
            }
        )
    }

    // Drawn on the main thread: the status updates arrive on the coroutine's background thread.
    private fun updateView() {
        postWithView {
            render(ContentPurchaseOptionsState(content, options))
        }
    }

    override fun onRentClick() = withView {
        trackPurchase(false)
        getRouter().showRentsByContent(content, PaymentPlan.RentPlan.Type.TVOD)
    }

    override fun onSeasonsOptionsClick() = withView {
        // Passes the seasons options from the most recently status-updated options.
        getRouter().showPurchaseOptionsBySeasons(content, options.seasonsOptions)
    }

    override fun onSubscriptionClick() = withView {
        trackPurchase(true)
        getRouter().showProductsByContent(content)
    }

    /**
     * Purchase opens the same rents list as rent and differs only in plan type: EST here, TVOD for
     * rent.
     */
    override fun onPurchaseClick() = withView {
        trackPurchase(false)
        getRouter().showRentsByContent(content, PaymentPlan.RentPlan.Type.EST)
    }
}
