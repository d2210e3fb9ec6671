/*
 * Builds an observable view of one featured product's details, which is switched between online
 * and offline mode. Online, the product is loaded from `cache`, then merged with its content list,
 * its payment status and the user's subscription. Offline, the last emitted state is replayed.
 * `lastState` and `lastContent` hold the most recent emissions so that a new subscription starts
 * from them. Payment and subscription streams are reconciled by timestamp, so a pending payment is
 * not hidden by an older subscription snapshot.
 */
package com.talnemex.v3.interactors.products

import com.talnemex.api.ApiSubscriptions
import com.talnemex.api.TokenAuthenticator
import com.talnemex.incremental.list.ItemsChunk
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.utils.OfflineModeManager
import com.talnemex.utils.RxSingleCache
import com.talnemex.v3.entities.payments.PaymentStatusManager
import com.talnemex.v3.entities.payments.SubscriptionsManager
import com.talnemex.v3.interactors.offline.MayOfflineState
import com.talnemex.v3.items.ContentByProductSegment
import com.talnemex.v3.items.FeaturedProductCompactItem
import com.talnemex.v3.items.FeaturedProductDetailsItem
import com.talnemex.v3.items.FeaturedProductFullItem
import com.talnemex.v3.items.NamedItem
import com.talnemex.v3.items.PaymentStatus
import com.talnemex.v3.items.PendingPaymentPlan
import com.talnemex.v3.items.ProductPlans
import com.talnemex.v3.items.PromoCodeItem
import com.talnemex.v3.items.SubscriptionItem
import com.talnemex.v3.items.WithTimestamp

import rx.Observable
import rx.Single

class ObserveFeaturedProductDetailsInteractor private constructor(
        private val loadProduct: Single<FeaturedProductDetailsItem>,
        private var lastState: FeaturedProductDetailsItem? = null
) : ObservableInteractor<MayOfflineState<FeaturedProductDetailsItem?>, NoParams> {

    /**
     * Every online pass in `observeDetailsInternal` reads the product through `cache.get()` rather
     * than subscribing to `loadProduct` directly.
     */
    private val cache = RxSingleCache { loadProduct }

    private val getContent = GetContentByProductInteractor()
    /**
     * Starts as an empty chunk and is replayed through `startWith`, so `combineLatest` can emit
     * before the content request finishes.
     */
    private var lastContent = ItemsChunk<NamedItem, ContentByProductSegment>(emptyList())

    /**
     * If `promo` is null or has no id, the plain mapping `fromDto` is used; otherwise
     * `fromDtoForPromo` is used.
     */
    constructor(productId: String, promo: PromoCodeItem? = null) : this(
            ApiSubscriptions().getFeaturedProduct(productId, promo?.id).map { product ->
                if (promo?.id == null) {
                    FeaturedProductDetailsItem.fromDto(product)
                } else {
                    FeaturedProductDetailsItem.fromDtoForPromo(product, promo)
                }
            }
    )

    constructor(product: FeaturedProductFullItem) : this(Single.just(FeaturedProductDetailsItem.fromFullItem(product)))
    constructor(product: FeaturedProductCompactItem) : this(Single.just(FeaturedProductDetailsItem.fromCompactItem(product)))


    /**
     * The content value is ignored by the combiner and only drives re-emission. Each combined
     * state is stored in `lastState`, and a stored state is emitted first on the next
     * subscription.
     */
    private fun observeDetailsInternal(): Observable<FeaturedProductDetailsItem?> = cache.get()
            .flatMapObservable { details ->
                Observable.combineLatest(
                        getProductContent(details),
                        observePlansAndSubscriptions(details.id, details.plans)
                ) { _, subscriptionState ->
                    val (pendingPlan, subscription, error) = subscriptionState

                    // With a pending plan, the plans are rebuilt by `withPending`.
                    // `canUnsubscribe` and the payment error mapping both read these updated
                    // plans, not the original ones.
                    val updatedPlans = pendingPlan?.let { details.plans.withPending(it) } ?: details.plans
                    details.copy(
                            plans = updatedPlans,
                            subscription = subscription,
                            canUnsubscribe = updatedPlans.canUnsubscribe,
                            error = error?.mapFromPayment(updatedPlans)
                    )
                }.doOnNext { state ->
                    lastState = state
                }
            }
            .let { observable -> lastState?.let { observable.startWith(it) } ?: observable }

    /**
     * `switchMap` drops the online chain whenever offline mode changes. Going offline emits the
     * last state with the offline flag set. `distinctUntilChanged` suppresses repeated equal
     * states.
     */
    override fun interact(params: NoParams): Observable<MayOfflineState<FeaturedProductDetailsItem?>> {
        return OfflineModeManager.observeOffline()
                .switchMap { isOffline ->
                    if (isOffline) {
                        Observable.just(MayOfflineState(true, lastState))
                    } else {
                        observeDetailsInternal().map { item: FeaturedProductDetailsItem? -> MayOfflineState(false, item) }
                    }
                }
                .distinctUntilChanged()
    }

    /**
     * Each emitted chunk overwrites `lastContent`, so later calls start from the newest content
     * instead of an empty list.
     */
    private fun getProductContent(item: FeaturedProductDetailsItem) = getContent.interact(NamedItem(item.id, item.description.name))
            .toObservable()
            .startWith(lastContent)
            .doOnNext { lastContent = it }

    /**
     * Returns null when no subscription matches `productId`.
     */
    private fun getProductSubscription(productId: String) = ApiSubscriptions().getSubscriptions()
            .map { SubscriptionItem.fromDtos(it, true).firstOrNull { it.product.id == productId } }

    /**
     * Every change signal triggers a new fetch and cancels the previous one. An unauthorized user
     * gets a null subscription carrying the same timestamp.
     */
    private fun observeSubscription(productId: String): Observable<WithTimestamp<SubscriptionItem?>> = SubscriptionsManager.observeSubscriptionsChanged()
            .switchMap { timestamp ->
                if (TokenAuthenticator.getInstance().isUserAuthorized()) {
                    getProductSubscription(productId)
                            .map { WithTimestamp(timestamp, it) }
                            .toObservable()
                            .flatMap { it.checkUnsubscribing() }
                } else {
                    Observable.just(WithTimestamp(timestamp, null))
                }
            }
            .distinctUntilChanged()

    /**
     * A present subscription is re-emitted whenever the pending-unsubscription set changes, with
     * `cancelingInProgress` set if its id is in that set. Null data passes through once.
     */
    private fun WithTimestamp<SubscriptionItem?>.checkUnsubscribing() = data?.let { subscription ->
        SubscriptionsManager.observePendingUnsubscriptions()
                .map { pendingTimestamp ->
                    copy(data = subscription.copy(cancelingInProgress = subscription.id in pendingTimestamp.data))
                }
    } ?: Observable.just(this)

    private data class PaymentStatusExtended(
            val pendingPlan: PendingPaymentPlan?,
            val subscription: SubscriptionItem?,
            val error: PaymentStatus.Error?
    )

    private fun observePlansAndSubscriptions(productId: String, productPlans: ProductPlans): Observable<PaymentStatusExtended> {
        // A pending payment status is kept while the subscription state is older than the payment status
        var lastPaymentStatus: PaymentStatus = PaymentStatus.Idle
        // `lastPaymentStatus` is shared by all combinations within one call, so a Pending status
        // stays latched between emissions.
        return Observable.combineLatest(
                PaymentStatusManager.observeProductStatus(productId),
                observeSubscription(productId)
        ) { withPaymentStatus, withSubscription ->
            var subscription = withSubscription.data
            // Example: payment becomes Pending at timestamp 10 while the subscription state is at
            // 5, so Pending is kept. When a subscription state at 12 arrives, the current payment
            // status replaces it.
            if (withSubscription.timestamp >= withPaymentStatus.timestamp || lastPaymentStatus !is PaymentStatus.Pending) {
                lastPaymentStatus = withPaymentStatus.data
            }

            (lastPaymentStatus as? PaymentStatus.Pending)?.let {
                // While a payment is pending, the fetched subscription is hidden.
                subscription = null
            }

            // Stays null if the pending plan id is not among this product's plans.
            val pendingPlan = (lastPaymentStatus as? PaymentStatus.Pending)?.let { status ->
                productPlans.plans.firstOrNull { it.id == status.planId }?.let {
                    PendingPaymentPlan(it)
                }
            }

            PaymentStatusExtended(
                    pendingPlan,
                    subscription,
                    lastPaymentStatus as? PaymentStatus.Error
            )
        }
    }
}
