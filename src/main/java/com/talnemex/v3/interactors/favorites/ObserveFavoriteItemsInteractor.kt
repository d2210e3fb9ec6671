/*
 * Observes the current profile's favorite items, ordered like the favorite ids. For each profile
 * it follows the favorite id list and resolves the ids to items through getItemsByIds. cached and
 * cachedForIds remember the last resolved list, so an unchanged id list is answered without a
 * request. A changed list first re-emits the old items while the new ones load. A profile switch
 * clears this cache.
 */
package com.talnemex.v3.interactors.favorites

import com.talnemex.cache.ProfileCache
import com.talnemex.difflist.WithId
import com.talnemex.incremental.list.interfaces.GetChunkInteractor
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.v3.entities.FavoritesManager
import com.talnemex.v3.items.params.PaginatedByIdsParams
import rx.Observable

class ObserveFavoriteItemsInteractor<T : WithId>(
    val favoritesManager: FavoritesManager,
    private  val getItemsByIds: GetChunkInteractor<PaginatedByIdsParams, T>
) :
    ObservableInteractor<List<T>, NoParams> {
    private var cached: List<T>? = null
    private var cachedForIds: List<String>? = null
    private var lastProfileId: String? = null

    /**
     * cachedForIds is null until a load completes, so the cache never matches before then.
     */
    private fun getCachedIfIdsMatch(ids: List<String>): Observable<List<T>>? =
        if (ids == cachedForIds) Observable.just(cached) else null

    private fun getCachedOrLoadItemsByIds(ids: List<String>): Observable<List<T>> =
        getCachedIfIdsMatch(ids) ?: loadItemsByIds(ids).let { observable ->
            cached?.let { observable.startWith(it) } ?: observable
        }

    private fun loadItemsByIds(ids: List<String>): Observable<List<T>> =
        getItemsByIds
            .interact(PaginatedByIdsParams(ids))
            .toObservable()
            .map { chunk ->
                // Keep the order of the favorite ids, unknown ids go last
                val orderById = ids.withIndex().associate { it.value to it.index }
                // With ids [a, b] and returned items c, b, a, unknown c gets rank 2 and the result
                // is a, b, c.
                chunk.items.sortedBy { orderById[it.id] ?: orderById.size }
            }
            .doOnNext {
                cached = it
                cachedForIds = ids
            }

    override fun interact(params: NoParams): Observable<List<T>> =
        ProfileCache
            .observeCurrentProfile()
            .map { it?.id }
            .distinctUntilChanged()
            .switchMap { profileId ->
                if (lastProfileId != profileId) {
                    // The cache is reset before subscribing so the previous profile's items are
                    // not re-emitted as a starting value.
                    lastProfileId = profileId
                    cached = null
                    cachedForIds = null
                }
                // The inner switchMap drops a load still running for an outdated id list.
                favoritesManager.observeFavoriteIds().switchMap { getCachedOrLoadItemsByIds(it) }
            }
}
