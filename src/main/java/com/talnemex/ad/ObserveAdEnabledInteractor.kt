/*
 * Streams whether ads should be shown by pairing the current profile with a flag derived from
 * add-on products, joined by AdEnabledCombiner. Add-on product ids come from config through a
 * cache; when that set is non-empty, subscriptions are refetched on each subscriptions change and
 * checked against those ids.
 */
package com.talnemex.ad

import com.talnemex.leanback.R
import com.talnemex.api.ApiStatus
import com.talnemex.api.ApiSubscriptions
import com.talnemex.app.TvApplication
import com.talnemex.cache.ProfileCache
import com.talnemex.utils.ConfigManager
import com.talnemex.utils.Log
import com.talnemex.utils.RxSingleCache
import com.talnemex.v3.entities.payments.SubscriptionsManager
import com.talnemex.v3.items.SubscriptionItem
import rx.Observable
import rx.Single

class ObserveAdEnabledInteractor(disabled: Boolean = false) {

    /**
     * Read once at construction; when false, observeAdEnabled is a constant false and never
     * touches the profile, config or subscriptions.
     */
    private val adsEnabled = !disabled && TvApplication.instance.resources.getBoolean(R.bool.ads_enabled)

    fun observeAdEnabled(): Observable<Boolean> = if (!adsEnabled) {
        Observable.just(false)
    } else {
        // combineLatest emits only after both sources have emitted once, and distinctUntilChanged
        // drops a result equal to the previous one.
        Observable.combineLatest(
            ProfileCache.instance.observeCurrentProfile(),
            productIdsWithAddOnCache.get().toObservable().flatMap {
                if (it.isEmpty()) {
                    Observable.just(true)
                } else {
                    hasPurchasedAddOn(it)
                }
            },
            AdEnabledCombiner::combine

        ).distinctUntilChanged()
    }

    /**
     * A logged-out user is checked against an empty subscription list; switchMap drops the check
     * of an older list when a newer one arrives, and any error ends the stream with false.
     */
    private fun hasPurchasedAddOn(productIds: Set<String>) =
        SubscriptionsManager.observeSubscriptionsChanged()
            .flatMap {
                if (ApiStatus.instance.isLoggedIn()) {
                    Log.d(this, "checking if ad enabled")
                    ApiSubscriptions()
                        .getSubscriptions()
                        .map(SubscriptionItemsMapper)
                        .toObservable()
                } else {
                    Observable.just(emptyList<SubscriptionItem>())
                }
            }
            .switchMap(AddOnPurchaseChecker(productIds))
            .onErrorReturn { false }

    private fun loadProductIds(): Single<Set<String>> =
        ConfigManager.configAsync()
            .toSingle()
            .flatMap(AddOnProductsMapper)

    private val productIdsWithAddOnCache = RxSingleCache(autoUpdate = true, getter = ::loadProductIds)

}
