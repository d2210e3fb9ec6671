package com.talnemex.v3.utils

import com.talnemex.v3.items.SubscriptionItem

/** The short price/term line shown beside a subscription. */
object ProductPriceFormatter {
    /**
     * A subscription that won't renew shows the last day of access; a renewing one shows
     * nothing, its price being that of its plan.
     */
    fun format(item: SubscriptionItem): String? = item.expirationLabel
}
