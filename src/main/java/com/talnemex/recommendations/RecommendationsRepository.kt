package com.talnemex.recommendations

import java.util.Date

/**
 * What the channels sync asks for: the home-screen channels and, for each, the items of its kind or
 * collection and the events of a channel item, all from the app's recommendations source. A
 * missing or non-positive limit takes the default number of items.
 */
class RecommendationsRepository(private val source: RecommendationsSource) {

    private fun limitOf(limit: Int) = limit.takeIf { it > 0 } ?: DEFAULT_ITEMS_LIMIT

    suspend fun fetchHomeScreenChannels(): List<HomeScreenRecommendationChannelItem> = source.loadRecommendationChannels()

    suspend fun fetchPopularChannels(limit: Int): List<HomeScreenRecommendationItem> = source.loadChannels(limitOf(limit))

    suspend fun fetchPopularMovies(limit: Int): List<HomeScreenRecommendationItem> = source.loadMovies(limitOf(limit))

    suspend fun fetchPopularSeries(limit: Int): List<HomeScreenRecommendationItem> = source.loadSeries(limitOf(limit))

    suspend fun fetchCollectionItems(collectionId: String, limit: Int, type: HomeScreenRecommendationItem.Type): List<HomeScreenRecommendationItem> =
        source.loadVodCollection(collectionId, limitOf(limit), type)

    suspend fun fetchCollectionChannels(collectionId: String, limit: Int): List<HomeScreenRecommendationItem> =
        source.loadChannelsCollection(collectionId, limitOf(limit))

    suspend fun fetchEvents(channelId: String, from: Date, to: Date): List<HomeScreenRecommendationEventItem> =
        source.loadEventsByDay(channelId, from, to)

    companion object {
        const val DEFAULT_ITEMS_LIMIT = 20
    }
}
