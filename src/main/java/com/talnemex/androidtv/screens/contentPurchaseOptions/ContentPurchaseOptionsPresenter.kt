package com.talnemex.androidtv.screens.contentPurchaseOptions

import com.talnemex.analytics.AnalyticEvents
import com.talnemex.analytics.ResourceType
import com.talnemex.analytics.toResourceType
import com.talnemex.kotlin.extensions.rx.toFlow
import com.talnemex.app.Analytics
import com.talnemex.mvp.MvpPresenter
import com.talnemex.v3.entities.payments.PaymentStatusManager
import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.PaymentStatus
import com.talnemex.v3.items.PurchaseOptions
import kotlinx.coroutines.flow.collect

/**
 * Options are mutable so payment status updates can replace them while the screen is attached.
 */
class ContentPurchaseOptionsPresenter(
    private val content: ContentToPurchase,
    private var options: PurchaseOptions
) : MvpPresenter<ContentPurchaseOptionsScreen>(),
    ContentPurchaseOptionsContract {

    override fun onViewAttached() {
        super.onViewAttached()

        // Refresh the options on every payment status change and close once the content is purchased
        launchUpdating {
            PaymentStatusManager.stateFlow.toFlow().collect { statuses ->
                options = options.withStatuses(statuses.data)
                if (options.status is PaymentStatus.Purchased) {
                    invokeOnView { close() }
                } else {
                    updateView()
                }
            }
        }

        // Render immediately rather than waiting for the first status emission.
        updateView()
    }

    /**
     * Subscription clicks and rent or purchase clicks go to separate analytic events.
     */
    private fun trackPurchase(isSubscription: Boolean) {
        val resourceType: ResourceType = content.identity.type.toResourceType()
        Analytics.sendEvent(
            if (isSubscription) {
                AnalyticEvents.subscriptionClickEvent(resourceType, content.id)
            } else {
                AnalyticEvents.purchaseClickEvent(resourceType, content.id)
            }
        )
    }

    private fun updateView() {
        invokeOnView {
            setState(ContentPurchaseOptionsState(content, options))
        }
    }

    /**
     * Rent and purchase open the same screen and differ only in plan type: TVOD versus EST.
     */
    override fun onRentClick() = invokeOnView {
        trackPurchase(false)
        router().openRent(content, PaymentPlan.RentPlan.Type.TVOD)
    }

    override fun onSeasonsOptionsClick() = invokeOnView {
        router().openSeasons(content, options.seasonsOptions)
    }

    override fun onSubscriptionClick() = invokeOnView {
        trackPurchase(true)
        router().openSubscription(content)
    }

    override fun onPurchaseClick() = invokeOnView {
        trackPurchase(false)
        router().openRent(content, PaymentPlan.RentPlan.Type.EST)
    }
}
