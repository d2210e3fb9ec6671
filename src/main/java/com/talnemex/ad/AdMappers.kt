package com.talnemex.ad

import com.talnemex.v3.dto.subscriptions.SubscriptionDto
import com.talnemex.v3.items.ConfigItem
import com.talnemex.v3.items.SubscriptionItem
import rx.Observable
import rx.Single
import rx.functions.Func1

/** The user's subscriptions as items. */
internal object SubscriptionItemsMapper : Func1<List<SubscriptionDto>, List<SubscriptionItem>> {
    override fun call(dtos: List<SubscriptionDto>): List<SubscriptionItem> = SubscriptionItem.fromDtos(dtos)
}

/** Ads stay on unless an active subscription is one of the ad-free add-on [productIds]. */
internal class AddOnPurchaseChecker(private val productIds: Set<String>) :
    Func1<List<SubscriptionItem>, Observable<Boolean>> {
    override fun call(subscriptions: List<SubscriptionItem>): Observable<Boolean> =
        Observable.just(subscriptions.none { it.isActiveOrAccessible && it.product.id in productIds })
}

/** The ad-free add-on products the config names. */
internal object AddOnProductsMapper : Func1<ConfigItem, Single<Set<String>>> {
    override fun call(config: ConfigItem): Single<Set<String>> = Single.just(config.adFreeProductIds.toSet())
}
