package com.talnemex.features.purchases

import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.SimplePrice

/** The prices at which contents can be rented or bought. */
object PurchasesLoader {
    /** The lowest price of a plan of [type] for each of [contents] that has one, by content id. */
    suspend fun loadPurchases(contents: List<ContentToPurchase>, type: PaymentPlan.RentPlan.Type): Map<String, SimplePrice> =
        GetRentPlans.loadFor(contents.map { it.id }, type)
            .mapNotNull { (id, plans) ->
                SimplePrice.fromAmounts(plans.mapNotNull { it.planItem?.primaryPhase?.minPrice })?.let { id to it }
            }
            .toMap()
}
