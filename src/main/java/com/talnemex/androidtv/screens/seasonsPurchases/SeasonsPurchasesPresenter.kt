/*
 * Builds the per-season purchase options for a series. At construction, three concurrent loads
 * fill rent prices, EST prices and subscription products. Two streams, observed only while a view
 * is attached, fill payment statuses and ownership. Every arrival stores its data and calls
 * updateView, which rebuilds the whole state from whatever maps are set, so results may arrive in
 * any order. Season rows stay empty until all three construction-time loads finish. Click handlers
 * map a row back to its season, send an analytics event and route to the rent, purchase or
 * subscription screens.
 */
package com.talnemex.androidtv.screens.seasonsPurchases

import com.talnemex.analytics.AnalyticsEvents
import com.talnemex.analytics.ResourceTypeMapper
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
) : MvpPresenter<SeasonsPurchasesContract.View>(), SeasonsPurchasesActions {

    /**
     * Stays null until the purchases observer first emits, so until then every row carries
     * isPurchased as null.
     */
    private var purchases: Map<String, PurchaseStatus>? = null
    private var rentPrices: Map<String, SimplePrice>? = null
    private var estPrices: Map<String, SimplePrice>? = null

    private var subscriptionProducts: Map<String, List<ProductItem>>? = null

    /**
     * Keyed by identity id, which is either a subscription product id or a season id, because both
     * kinds are looked up here.
     */
    private var paymentStatuses: Map<String, PaymentStatus>? = null

    init {
        launchInScope {
            OfflineHandler.execute {
                rentPrices = PurchasesLoader.loadPurchases(seasons, PaymentPlan.RentPlan.Type.TVOD)
                updateView()
            }
        }
        launchInScope {
            OfflineHandler.execute {
                estPrices = PurchasesLoader.loadPurchases(seasons, PaymentPlan.RentPlan.Type.EST)
                updateView()
            }
        }
        launchInScope {
            OfflineHandler.execute {
                // Starts one product request per season with async, then awaits each in order,
                // giving one map entry per season id. A repeated season id keeps its last pair.
                subscriptionProducts = seasons
                    .map { season ->
                        async {
                            season.id to ApiSubscriptions().getProductsByContentIds(listOf(season.id))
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
        // Any of the three construction-time loads still pending yields no rows at all, rather
        // than rows with partial prices.
        val currentRentPrices = rentPrices ?: return emptyList()
        val currentEstPrices = estPrices ?: return emptyList()
        val currentSeasonProducts = subscriptionProducts ?: return emptyList()
        return seasons.map { season ->

            val products = currentSeasonProducts[season.id] ?: emptyList()

            // Takes the minimum price of the primary phase of each product's best plan and skips
            // products without one. When fromAmounts gives null, priceInfo below is null too.
            val subscriptionPrice = SimplePrice.fromAmounts(products.mapNotNull { it.productPlans.getBestPlan()?.primaryPhase?.minPrice })
            // Two subscription products give three identities: both products plus the season's own
            // purchase. Error takes the first matching status in that order, and pending is set if
            // any of them is pending.
            val productIdentities = products.map { ProductIdentity.Subscription(id = it.id) } + ProductIdentity.Purchase(id = season.id)
            val statuses = productIdentities.mapNotNull { paymentStatuses?.get(it.id) }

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

    /**
     * Recomputes every row from the current maps instead of patching, so each caller only has to
     * store its new data before calling this.
     */
    private fun updateView() {
        val state = SeasonsPurchasesState(
            series = series,
            seasons = buildSeasonItems()
        )
        withView {
            render(state)
        }
    }

    override fun onViewAttached() {
        super.onViewAttached()
        // Renders the already loaded data at once, without waiting for the observers below to
        // emit.
        updateView()
        // Both streams are bound to the attachment, so they are started again on every attach.
        runWhileViewAttached {
            OfflineHandler.execute {
                PaymentStatusManager.observeProductsStatuses()
                    .toFlow()
                    .collect {
                        paymentStatuses = it.data
                        updateView()
                    }
            }
        }

        runWhileViewAttached {
            OfflineHandler.execute {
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
        // Rows whose id matches no known season are ignored.
        val season = seasons.find { it.id == info.id } ?: return
        withView {
            sendPurchaseAnalytics(subscription = false)
            router.showRentsByContent(season, PaymentPlan.RentPlan.Type.TVOD)
        }
    }

    override fun onPurchaseClick(info: Season) {
        val season = seasons.find { it.id == info.id } ?: return
        withView {
            sendPurchaseAnalytics(subscription = false)
            router.showRentsByContent(season, PaymentPlan.RentPlan.Type.EST)
        }
    }

    override fun onSubscriptionClick(info: Season) {
        // A single attached product opens its details directly. Otherwise the season's product
        // list is shown.
        info.priceInfo?.product?.let { product ->
            withView {
                sendPurchaseAnalytics(subscription = true)
                router.showProductDetails(product.id)
            }
            // Without this return, the product list would also open after the details.
            return
        }
        val season = seasons.find { it.id == info.id } ?: return
        withView {
            sendPurchaseAnalytics(subscription = true)
            router.showProductsByContent(season)
        }
    }

    /**
     * Events carry the series id and content type, not the season, so every season row reports the
     * same resource.
     */
    private fun sendPurchaseAnalytics(subscription: Boolean) {
        val type = ResourceTypeMapper.fromContentType(series.contentIdentity.type)
        val event = if (subscription) {
            AnalyticsEvents.subscriptionClicked(type, series.id)
        } else {
            AnalyticsEvents.purchaseClicked(type, series.id)
        }
        AnalyticsSender.send(event)
    }
}
