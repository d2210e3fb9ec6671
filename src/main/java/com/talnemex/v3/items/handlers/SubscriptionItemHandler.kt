package com.talnemex.v3.items.handlers

import com.talnemex.v3.items.SubscriptionItem

/** Clicks on a subscription card and its unsubscribe button (item_subscription binding). */
interface SubscriptionItemHandler {
    fun onSubscriptionClick(item: SubscriptionItem)

    fun onUnsubscribeClick(item: SubscriptionItem)
}
