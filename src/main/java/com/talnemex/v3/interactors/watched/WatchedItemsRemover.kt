package com.talnemex.v3.interactors.watched

import com.talnemex.api.ApiUser
import com.talnemex.cache.WatchProgressCache
import com.talnemex.v3.items.WatchedItem
import rx.Completable

/** Takes a movie or an episode off the user's continue-watching list by dropping its watch progress. */
object WatchedItemsRemover {

    fun remove(item: WatchedItem): Completable {
        val (type, id) = when (item) {
            is WatchedItem.Movie -> "movies" to item.item.id
            is WatchedItem.Episode -> "episodes" to item.item.id
        }
        return ApiUser().removeWatchProgress(type, id).toCompletable()
            .doOnCompleted { WatchProgressCache.invalidate() }
    }
}
