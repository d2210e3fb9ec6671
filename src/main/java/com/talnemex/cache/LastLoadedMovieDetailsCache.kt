/*
 * Fetches movie details and maps them to an item, then swaps in playable info that includes the
 * products for that content.
 */
package com.talnemex.cache

import com.talnemex.api.Api
import com.talnemex.v3.interactors.products.withProductsForContent
import com.talnemex.v3.items.MovieDetailsItem

object LastLoadedMovieDetailsCache : LastLoadedItemCache<MovieDetailsItem, String>() {
    override fun load(id: String) = Api().getMovieDetails(id).map { MovieDetailsItem.fromDto(it) }
        .flatMap { item -> item.playableInfo.withProductsForContent().map { item.copy(playableInfo = it) } }
}
