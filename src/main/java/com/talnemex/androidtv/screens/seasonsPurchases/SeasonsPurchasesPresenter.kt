package com.talnemex.androidtv.screens.seasonsPurchases

import com.talnemex.analytics.AnalyticsEvents
import com.talnemex.analytics.ResourceTypes
import com.talnemex.api.ApiSubscriptions
import com.talnemex.features.offlineDetection.OfflineHandler
import com.talnemex.features.purchases.PurchaseStatus
import com.talnemex.features.purchases.PurchasesLoader
import com.talnemex.features.purchases.PurchasesObserver
import com.talnemex.kotlin.extensions.rx.await
import com.talnemex.kotlin.extensions.rx.toFlow
import com.talnemex.libcommonutils.AnalyticsSender
import com.talnemex.mvp.MvpPresenter
import com.talnemex.v3.entities.payments.PaymentStatusManager
import com.talnemex.v3.entities.payments.ProductIdentity
import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.PaymentStatus
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.SimplePrice
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.collect

class SeasonsPurchasesPresenter(
    private val series: ContentToPurchase,
    private val seasons: List<ContentToPurchase.Season>
) : MvpPresenter<SeasonsPurchasesView>(), SeasonsPurchasesActions {

    private var purchases: Map<String, PurchaseStatus>? = null
    private var rentPrices: Map<String, SimplePrice>? = null
    private var estPrices: Map<String, SimplePrice>? = null

    private var subscriptionProducts: Map<String, List<ProductItem>>? = null

    private var paymentStatuses: Map<ProductIdentity, PaymentStatus>? = null

    /**
     * The three loads run independently and finish in any order; each one re-renders, but seasons
     * appear only once the last of them completes.
     */
    init {
        launchWhilePresenterAlive {
            OfflineHandler.runWhenOnline {
                rentPrices = PurchasesLoader.loadPurchases(seasons, PaymentPlan.RentPlan.Type.TVOD)
                updateView()
            }
        }
        launchWhilePresenterAlive {
            OfflineHandler.runWhenOnline {
                estPrices = PurchasesLoader.loadPurchases(seasons, PaymentPlan.RentPlan.Type.EST)
                updateView()
            }
        }
        launchWhilePresenterAlive {
            OfflineHandler.runWhenOnline {
                subscriptionProducts = seasons
                    .map { season ->
                        async {
                            // One products request per season, all started together; the map is
                            // assigned only after every request finishes, so it is never partially
                            // filled.
                            season.id to ApiSubscriptions().getProducts(listOf(season.id))
                                .map { it.map { ProductItem.fromDto(it) } }
                                .await()
                        }
                    }
                    .map { it.await() }
                    .toMap()
                updateView()
            }
        }
    }

    private fun buildSeasonItems(): List<Season> {
        // The season list stays empty until rent prices, EST prices and subscription products have
        // all loaded; purchase and payment statuses are optional and may still be null.
        val currentRentPrices = rentPrices ?: return emptyList()
        val currentEstPrices = estPrices ?: return emptyList()
        val currentSeasonProducts = subscriptionProducts ?: return emptyList()
        return seasons.map { season ->

            val products = currentSeasonProducts[season.id] ?: emptyList()

            val subscriptionPrice = SimplePrice.fromAmounts(products.mapNotNull { it.paymentPlan?.subscriptionPlan?.price?.amount })
            // Statuses are gathered from every subscription product and the season's own purchase,
            // so an error or pending state on any of them shows on the season.
            val productIdentities = products.map { ProductIdentity.Subscription(id = it.id) } + ProductIdentity.Purchase(id = season.id)
            val statuses = productIdentities.mapNotNull { paymentStatuses?.get(it) }

            Season(
                id = season.id,
                number = season.number,
                // A product is attached only when the season is sold by exactly one subscription
                priceInfo = subscriptionPrice?.let { SeasonPriceInfo(price = it, product = products.singleOrNull()) },
                rentPrice = currentRentPrices[season.id],
                estPrice = currentEstPrices[season.id],
                error = statuses.firstOrNull { it is PaymentStatus.Error } as? PaymentStatus.Error,
                isPending = statuses.any { it is PaymentStatus.Pending },
                isPurchased = purchases?.get(season.id)
            )
        }
    }

    private fun updateView() {
        val state = SeasonsPurchasesState(
            series = series,
            seasons = buildSeasonItems()
        )
        runOnView {
            render(state)
        }
    }

    override fun onViewAttached() {
        super.onViewAttached()
        // Render the current state at once so a reattached view shows data cached from earlier
        // loads before the observers emit again.
        updateView()
        // Payment and purchase observers run only while a view is attached; loads started in init
        // keep running while the presenter is alive.
        launchWhileViewAttached {
            OfflineHandler.runWhenOnline {
                PaymentStatusManager.observeStatuses()
                    .toFlow()
                    .collect {
                        paymentStatuses = it.statuses
                        updateView()
                    }
            }
        }

        launchWhileViewAttached {
            OfflineHandler.runWhenOnline {
                PurchasesObserver.observe(seasons)
                    .toFlow()
                    .collect {
                        purchases = it
                        updateView()
                    }
            }
        }
    }

    override fun onRentClick(info: Season) {
        // Clicks on a season not in the presenter's list are ignored.
        val season = seasons.find { it.id == info.id } ?: return
        runOnView {
            sendPurchaseAnalytics(subscription = false)
            router.openPaymentPlan(season, PaymentPlan.RentPlan.Type.TVOD)
        }
    }

    override fun onPurchaseClick(info: Season) {
        val season = seasons.find { it.id == info.id } ?: return
        runOnView {
            sendPurchaseAnalytics(subscription = false)
            router.openPaymentPlan(season, PaymentPlan.RentPlan.Type.EST)
        }
    }

    override fun onSubscriptionClick(info: Season) {
        // A single subscription product opens directly; otherwise the season's subscription screen
        // is opened.
        info.priceInfo?.product?.let { product ->
            runOnView {
                sendPurchaseAnalytics(subscription = true)
                router.openProduct(product.id)
            }
            return
        }
        val season = seasons.find { it.id == info.id } ?: return
        runOnView {
            sendPurchaseAnalytics(subscription = true)
            router.openSeasonSubscription(season)
        }
    }

    private fun sendPurchaseAnalytics(subscription: Boolean) {
        val type = ResourceTypes.of(series.content.type)
        val event = if (subscription) {
            AnalyticsEvents.subscription(type, series.id)
        } else {
            AnalyticsEvents.purchase(type, series.id)
        }
        AnalyticsSender.send(event)
    }
}
