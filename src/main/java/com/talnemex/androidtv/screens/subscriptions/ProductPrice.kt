package com.talnemex.androidtv.screens.subscriptions

import android.content.res.Resources
import com.talnemex.leanback.R
import com.talnemex.v3.items.PlanItem
import com.talnemex.v3.items.ProductPlans

/** The price line of a product and, when asked for, the line under it. */
class ProductPrice(val priceText: String?, val description: String?)

/**
 * Prices the product by its best plan (a trial first, else the cheapest). The description tells
 * what a trial turns into: its length and the price after it. Null when there are no plans.
 */
internal fun List<PlanItem>.formatPrice(resources: Resources, includeDescription: Boolean): ProductPrice? {
    val plan = ProductPlans(this).getBestPlan() ?: return null
    val description = if (includeDescription) {
        plan.trialDuration?.formatted?.let { trial ->
            plan.primaryPhase?.minFormattedPrice?.let { price ->
                resources.getString(R.string.free_but_note_message, trial, price)
            }
        }
    } else null
    return ProductPrice(plan.formattedPrice, description)
}
