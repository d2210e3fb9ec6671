/*
 * Fetches one page of the user's rents and purchases at the params' offset and size, mapping each
 * returned item to a Purchase.
 */
package com.talnemex.features.purchases

import com.talnemex.api.ApiSubscriptions
import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.v3.items.params.PaginationParams
import rx.Single

/** One page of the user's rents and purchases. */
object GetPurchasesListInteractor : SingleInteractor<List<Purchase>, PaginationParams> {
    override fun interact(params: PaginationParams): Single<List<Purchase>> =
        ApiSubscriptions().getPurchases(params.offset, params.size).map { list -> list.map { Purchase.fromDto(it) } }
}
