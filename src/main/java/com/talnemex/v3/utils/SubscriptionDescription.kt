package com.talnemex.v3.utils

import com.talnemex.app.TvApplication
import com.talnemex.leanback.R
import com.talnemex.v3.items.SubscriptionItem

/**
 * The line under a subscription: the last day of access for one that won't renew; nothing for a
 * renewing one, whose price is that of its plan.
 */
fun buildSubscriptionDescription(item: SubscriptionItem): String =
    ProductPriceFormatter.format(item)
        ?.let { TvApplication.getInstance().getString(R.string.subscription_active_until, it) }
        .orEmpty()
