/*
 * Fetches a news entry by id and maps the response to a details item.
 */
package com.talnemex.cache

import com.talnemex.api.Api
import com.talnemex.v3.items.NewsDetailsItem

object LastLoadedNewsDetailsCache : LastLoadedItemCache<NewsDetailsItem, String>() {
    private val api = Api()
    override fun load(id: String) = api.getNews(id).map { NewsDetailsItem.fromDto(it) }
}
