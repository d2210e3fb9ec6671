/*
 * Implemented by the app and called from coroutines. ChannelsManager reads
 * loadRecommendationChannels and then calls the loader that matches each channel's type.
 * RecommendationsRepository passes counts already defaulted to 20 when non-positive.
 */
package com.talnemex.recommendations

import java.util.Date

/** Where the home-screen recommendations come from: items by kind or collection, and the channels to fill. */
interface RecommendationsSource {
    suspend fun loadChannels(count: Int): List<HomeScreenRecommendationItem>

    suspend fun loadMovies(count: Int): List<HomeScreenRecommendationItem>

    suspend fun loadSeries(count: Int): List<HomeScreenRecommendationItem>

    suspend fun loadRecommendationChannels(): List<HomeScreenRecommendationChannelItem>

    suspend fun loadVodCollection(collectionId: String, count: Int, type: HomeScreenRecommendationItem.Type): List<HomeScreenRecommendationItem>

    suspend fun loadChannelsCollection(collectionId: String, count: Int): List<HomeScreenRecommendationItem>

    /**
     * Returns the channel's events between the two dates. ProgramPublisher picks the one on air
     * from these events.
     */
    suspend fun loadEventsByDay(channelId: String, startDate: Date, end: Date): List<HomeScreenRecommendationEventItem>
}
