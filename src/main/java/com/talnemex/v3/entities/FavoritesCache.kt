/*
 * Gives the favorite ids for a list of items, watching the manager only when the list holds a
 * supported item, directly or inside a ContentSegmentItem.
 */
package com.talnemex.v3.entities

import com.talnemex.v3.items.ContentSegmentItem
import rx.Observable
import kotlin.reflect.KClass

class FavoritesCache(
    private val manager: FavoritesManager,
    private val supportedItems: Set<KClass<*>>
) {

    /**
     * Holds the last emitted set, replayed first to each new subscriber; it stays empty until the
     * manager emits.
     */
    private var lastFavorites = emptySet<String>()

    private fun hasCollectionWithSupportedItems(forItems: List<*>) =
        forItems.filterIsInstance<ContentSegmentItem>()
            .any { it.items.any { supportedItems.contains(it::class) } }

    private fun hasSupportedItems(forItems: List<Any>) =
        forItems.any { supportedItems.contains(it::class) } || hasCollectionWithSupportedItems(
            forItems
        )

    fun observeFavorites(forItems: List<Any>): Observable<Set<String>> =
        if (hasSupportedItems(forItems)) manager.observeFavoriteIds()
            .map { it.toSet() }
            .doOnNext { lastFavorites = it }
            .startWith(lastFavorites)
        else Observable.just(emptySet())
}
