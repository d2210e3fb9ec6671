/*
 * Stores the downloads list and shows it without waiting; for an authorized user, a child
 * coroutine fetches purchases for ids not yet known and then shows data again.
 */
package com.talnemex.smartphone.screens.downloads.main

import com.talnemex.api.ApiSubscriptions
import com.talnemex.features.auth.AuthManager
import com.talnemex.kotlin.extensions.rx.await
import com.talnemex.smartphone.features.downloads.DownloadsManager

fun DownloadsScreenPresenter.updateDownloads() = launch {
    val items = DownloadsManager.getDownloads()
    downloadItems = items

    // Purchase info is requested only for movies that are not known yet
    val ids =
        items.mapTo(mutableListOf()) { it.id } - (purchasesByIds?.keys ?: emptySet())
    if (ids.isNotEmpty() && AuthManager.isAuthorized())
        launch {
            val purchases = ApiSubscriptions().getMoviesPurchases(ids).await()
                .filterNotNull()
                .associateBy { it.movie.id.orEmpty() }
            // Merges into the existing map; a key fetched again replaces its old value.
            purchasesByIds = purchasesByIds?.plus(purchases) ?: purchases
            showData()
        }
    showData()
}
