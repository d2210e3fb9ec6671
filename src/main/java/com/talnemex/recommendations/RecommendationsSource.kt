package com.talnemex.recommendations

import java.util.Date

/** Where the Android TV home-screen channels and programs get their content. */
interface RecommendationsSource {
    suspend fun loadChannels(count: Int): List<HomeScreenRecommendationItem>

    suspend fun loadMovies(count: Int): List<HomeScreenRecommendationItem>

    suspend fun loadSeries(count: Int): List<HomeScreenRecommendationItem>

    /** The home-screen channels the backend asks for. */
    suspend fun loadRecommendationChannels(): List<HomeScreenRecommendationChannelItem>

    suspend fun loadVodCollection(collectionId: String, count: Int, type: HomeScreenRecommendationItem.Type): List<HomeScreenRecommendationItem>

    suspend fun loadChannelsCollection(collectionId: String, count: Int): List<HomeScreenRecommendationItem>

    /** The channel's events that overlap the period from startDate to end. */
    suspend fun loadEventsByDay(channelId: String, startDate: Date, end: Date): List<HomeScreenRecommendationEventItem>
}
