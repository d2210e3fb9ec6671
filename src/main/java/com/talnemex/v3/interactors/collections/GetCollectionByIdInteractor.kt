/*
 * Fetches one collection by its id through Api and converts the returned dto into a
 * ShortCollectionItem inside the same Single.
 */
package com.talnemex.v3.interactors.collections

import com.talnemex.api.Api
import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.v3.items.ShortCollectionItem
import rx.Single

class GetCollectionByIdInteractor : SingleInteractor<ShortCollectionItem, String> {

    override fun interact(params: String): Single<ShortCollectionItem> =
            Api().getCollectionById(params)
                    .map { ShortCollectionItem.fromDto(it) }
}
