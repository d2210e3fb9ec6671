/*
 * Supplies home-screen recommendations by fetching channels, movies, series, curated collections
 * and per-channel programme events, then mapping the returned DTOs into home-screen item models.
 * Each load method awaits an Rx source inside a coroutine and passes the result to a private
 * mapper, channel lists to mapChannelRecommendations and VOD lists to mapVodRecommendations. Both
 * mappers turn a mapping failure into an empty list. No state is kept between calls, and each
 * Api-backed method creates its own Api instance.
 */
package com.talnemex.leanback.recommendations

import com.talnemex.api.Api
import com.talnemex.app.TvApplication
import com.talnemex.cache.ChannelsDetailsCache
import com.talnemex.kotlin.extensions.rx.await
import com.talnemex.leanback.R
import com.talnemex.recommendations.HomeScreenRecommendationChannelItem
import com.talnemex.recommendations.HomeScreenRecommendationEventItem
import com.talnemex.recommendations.HomeScreenRecommendationItem
import com.talnemex.recommendations.RecommendationsSource
import com.talnemex.utils.AndroidConfigManager
import com.talnemex.utils.Logger
import com.talnemex.v3.dto.LeanbackRecommendationsChannelDto
import com.talnemex.v3.dto.LeanbackRecommendationsVodDto
import com.talnemex.v3.dto.RecommendationChannelDto
import com.talnemex.v3.entities.events.EventsStore
import com.talnemex.v3.items.EpgEventItem
import com.talnemex.v3.items.Image
import com.talnemex.v3.items.params.PaginationParams
import java.util.Date
import com.talnemex.libcommonutils.html.HtmlUtils

class RecommendationApi : RecommendationsSource {

    /**
     * Fetches one page of 25 channels, shuffles it and keeps at most count of them, so 25 fetched
     * with count 10 gives 10 random channels, and any count above 25 still yields at most 25.
     */
    override suspend fun loadChannels(count: Int): List<HomeScreenRecommendationItem> {
        return Api().getChannels(PaginationParams(size = 25)).await().shuffled().let { it.subList(0, it.size.coerceAtMost(count)) }.mapChannelRecommendations()
    }

    /**
     * Uses the same random sampling as loadChannels, but maps each entry as MOVIE, so its slug
     * becomes movies.
     */
    override suspend fun loadMovies(count: Int): List<HomeScreenRecommendationItem> {
        return Api().getMovies(PaginationParams(size = 25)).await().shuffled().let { it.subList(0, it.size.coerceAtMost(count)) }.mapVodRecommendations(HomeScreenRecommendationItem.Type.MOVIE)
    }

    override suspend fun loadSeries(count: Int): List<HomeScreenRecommendationItem> {
        return Api().getSeries(PaginationParams(size = 25)).await().shuffled().let { it.subList(0, it.size.coerceAtMost(count)) }.mapVodRecommendations(HomeScreenRecommendationItem.Type.SERIES)
    }

    /**
     * A config without recommendation channels yields an empty list rather than null.
     */
    override suspend fun loadRecommendationChannels(): List<HomeScreenRecommendationChannelItem> {
        return AndroidConfigManager.getAndroidConfigAsync().toSingle().await().recommendationChannels?.map { it.toChannelItem() }.orEmpty()
    }

    /**
     * Unlike the random loaders, count is sent to the backend and nothing is shuffled; the
     * caller's type sets both the item type and the slug.
     */
    override suspend fun loadVodCollection(collectionId: String, count: Int, type: HomeScreenRecommendationItem.Type): List<HomeScreenRecommendationItem> {
        return Api().getRecommendationsVodCollection(collectionId, count).await().mapVodRecommendations(type)
    }

    override suspend fun loadChannelsCollection(collectionId: String, count: Int): List<HomeScreenRecommendationItem> {
        return Api().getRecommendationsChannelsCollection(collectionId, count).await().mapChannelRecommendations()
    }

    /**
     * Resolves the channel first so that its logo can be attached to every event loaded for the
     * range.
     */
    override suspend fun loadEventsByDay(channelId: String, startDate: Date, end: Date): List<HomeScreenRecommendationEventItem> {
        return ChannelsDetailsCache
            .getChannelDetails(channelId)
            .flatMap { channel ->
                EventsStore
                    .getEvents(channel.id, startDate, end)
                    .map { rawEvents: List<EpgEventItem> ->
                        rawEvents
                            // keep only events overlapping the requested period
                            .filter { it.start.before(end) && it.end.after(startDate) }
                            .map { item -> toEventItem(item, channel.info.logo) }
                            .also {
                                // Logging happens inside also, so the mapped list passes through
                                // unchanged.
                                Logger.log(this@RecommendationApi, "loaded events for ${channel.id} day start= $startDate end= $end dayEvents ${it.size}")
                                if (it.isNotEmpty()) {
                                    Logger.log(this@RecommendationApi, "first is ${it.first()}")
                                }
                            }
                    }
            }
            .await()
    }

    /**
     * Gives the path segment stored in each recommendation; UNKNOWN maps to an empty segment.
     */
    private fun typeToSlug(type: HomeScreenRecommendationItem.Type) =
        when (type) {
            HomeScreenRecommendationItem.Type.CHANNEL -> "channels"
            HomeScreenRecommendationItem.Type.MOVIE -> "movies"
            HomeScreenRecommendationItem.Type.SERIES -> "series"
            HomeScreenRecommendationItem.Type.EPISODE -> "episodes"
            HomeScreenRecommendationItem.Type.UNKNOWN -> ""
        }

    /**
     * The catch wraps the whole map, so one failing DTO discards the entire list, not just that
     * entry.
     */
    private fun List<LeanbackRecommendationsChannelDto>.mapChannelRecommendations(): List<HomeScreenRecommendationItem> =
        try {
            map { it.toChannelRecommendation() }
        } catch (e: Throwable) {
            Logger.logTagged("LoadRecommendationsHelper", "onErrorReturn() called")
            listOf()
        }

    /**
     * When the config has no itemsLimit, the integer resource recommendation_channel_items_limit
     * supplies the default, read through the application context.
     */
    private fun RecommendationChannelDto.toChannelItem(): HomeScreenRecommendationChannelItem =
        HomeScreenRecommendationChannelItem(
            id,
            name,
            HomeScreenRecommendationChannelItem.ChannelType.findByValue(type),
            Image.fromImages(images),
            collectionId,
            itemsLimit ?: TvApplication.appContext.resources.getInteger(R.integer.recommendation_channel_items_limit)
        )

    /**
     * Channels have no duration, year or rating, so those slots are null; the id fills both the
     * first and the last argument.
     */
    private fun LeanbackRecommendationsChannelDto.toChannelRecommendation(): HomeScreenRecommendationItem =
        HomeScreenRecommendationItem(
            id,
            name,
            HomeScreenRecommendationItem.Type.CHANNEL,
            synopsis,
            Image.fromImages(images),
            Image.fromPreview(preview),
            "channels",
            null,
            null,
            null,
            id
        )

    /**
     * A null name becomes an empty string, and the description is converted from HTML to plain
     * text, becoming empty when that yields null.
     */
    fun toEventItem(raw: EpgEventItem, image: Image?): HomeScreenRecommendationEventItem =
        HomeScreenRecommendationEventItem(
            id = raw.id,
            name = raw.name.orEmpty(),
            description = HtmlUtils.fromHtml(raw.description)?.toString().orEmpty(),
            startAt = raw.start,
            endAt = raw.end,
            preview = raw.image?.let { Image(it) },
            channelId = raw.channelId,
            channelLogo = image
        )


    /**
     * Follows the same all-or-nothing error handling as mapChannelRecommendations.
     */
    private fun List<LeanbackRecommendationsVodDto>.mapVodRecommendations(type: HomeScreenRecommendationItem.Type): List<HomeScreenRecommendationItem> =
        try {
            map { dto -> dto.toVodRecommendation(type) }
        } catch (e: Throwable) {
            Logger.logTagged("LoadRecommendationsHelper", "onErrorReturn() called")
            listOf()
        }

    /**
     * Duration goes from seconds to milliseconds, so 5400 becomes 5400000; a year of zero or less
     * becomes null, and only the first rating's five-star value is kept.
     */
    private fun LeanbackRecommendationsVodDto.toVodRecommendation(type: HomeScreenRecommendationItem.Type): HomeScreenRecommendationItem =
        HomeScreenRecommendationItem(
            id,
            name,
            type,
            description,
            null,
            Image.fromVodImages(images),
            typeToSlug(type),
            durationSec?.let { it * 1000L },
            productionYear
                ?.takeIf { it > 0 },
            ratings?.firstOrNull()?.fiveStarsValue,
            id
        )
}
