/*
 * Writes the app's home-screen cards as rows of the TV provider's PreviewPrograms table.
 * publishProgram builds a row from an item. The program type comes from the item, or from its
 * channel's kind when the item's type is unknown. The card's link comes from itemPath passed
 * through ChannelsManager.deeplink. When one of the item's events is on air, putEvent overlays the
 * live fields. putEvent is also called by RecommendationsStorage.updateProgram, which rewrites an
 * existing row with a newer event.
 */
package com.talnemex.recommendations

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.media.tv.TvContract

/**
 * The programs (cards) of the app's home-screen channels. A channel item shows the event on air
 * at publishing time (its name, description, times and preview); UpdateEpgWorker moves it on to
 * the next event from those stored for it.
 */
object ProgramPublisher {

    fun clearPrograms(channelId: Long, context: Context) {
        // The selection is null, so every program the provider holds for this channel id is
        // deleted.
        context.contentResolver.delete(TvContract.buildPreviewProgramsUriForChannel(channelId), null, null)
    }

    /** Publishes the item as a program of the channel; returns the program's id (-1 when not stored). */
    fun publishProgram(
        channelId: Long,
        channelType: HomeScreenRecommendationChannelItem.ChannelType,
        item: HomeScreenRecommendationItem,
        events: List<HomeScreenRecommendationEventItem>,
        context: Context
    ): Long {
        val now = System.currentTimeMillis()
        // Picks the first event whose half-open span [startAt, endAt) contains now. For events
        // 10:00–11:00 and 11:00–12:00, at exactly 11:00 the second is chosen. If none matches, the
        // card gets no live fields.
        val event = events.firstOrNull { it.startAt.time <= now && it.endAt.time > now }
        val values = ContentValues().apply {
            put(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID, channelId)
            // An UNKNOWN item in a COLLECTION_WITH_MOVIES channel becomes MOVIE, giving
            // TYPE_MOVIE. In an UNKNOWN channel it stays UNKNOWN, giving TYPE_CLIP.
            put(TvContract.PreviewPrograms.COLUMN_TYPE, programType(item.type.takeIf { it != HomeScreenRecommendationItem.Type.UNKNOWN } ?: itemTypeOf(channelType)))
            put(TvContract.PreviewPrograms.COLUMN_TITLE, item.name)
            // If an event is on air, putEvent overwrites this with the event's description.
            put(TvContract.PreviewPrograms.COLUMN_SHORT_DESCRIPTION, item.description)
            // The preview is preferred and the logo is the fallback; with neither, the column is
            // written as null.
            put(TvContract.PreviewPrograms.COLUMN_POSTER_ART_URI, (item.preview ?: item.logo)?.imageUrl)
            put(TvContract.PreviewPrograms.COLUMN_POSTER_ART_ASPECT_RATIO, ChannelsManager.posterAspectRatio)
            put(TvContract.PreviewPrograms.COLUMN_INTENT_URI, ChannelsManager.deeplink(itemPath(item)))
            // RecommendationsStorage.loadProgramItems skips rows without this id and uses it to
            // find the program's stored events.
            put(TvContract.PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID, item.id)
            item.durationMs?.let { put(TvContract.PreviewPrograms.COLUMN_DURATION_MILLIS, it) }
            item.productionYear?.let { put(TvContract.PreviewPrograms.COLUMN_RELEASE_DATE, it.toString()) }
            // The image passed is null, so the item's poster is replaced only when the event has
            // its own preview.
            if (event != null) putEvent(this, event, null)
        }
        // The provider may return null instead of a row URI; the caller then gets -1.
        val uri = context.contentResolver.insert(TvContract.PreviewPrograms.CONTENT_URI, values) ?: return -1L
        return ContentUris.parseId(uri)
    }

    /** The event's part of a channel program: on air between its times, its preview when it has one (else image). */
    internal fun putEvent(values: ContentValues, event: HomeScreenRecommendationEventItem, image: String?) {
        // RecommendationsStorage reads COLUMN_LIVE == 1 back as isRecommended.
        values.put(TvContract.PreviewPrograms.COLUMN_LIVE, 1)
        values.put(TvContract.PreviewPrograms.COLUMN_EPISODE_TITLE, event.name)
        values.put(TvContract.PreviewPrograms.COLUMN_SHORT_DESCRIPTION, event.description)
        values.put(TvContract.PreviewPrograms.COLUMN_START_TIME_UTC_MILLIS, event.startAt.time)
        values.put(TvContract.PreviewPrograms.COLUMN_END_TIME_UTC_MILLIS, event.endAt.time)
        (event.preview?.imageUrl ?: image?.takeIf { it.isNotEmpty() })?.let {
            // An empty image string is treated as absent, so with no event preview the poster
            // already in the row is kept.
            values.put(TvContract.PreviewPrograms.COLUMN_POSTER_ART_URI, it)
        }
    }

    /** The item's deep link path, e.g. "channels/12" or "movies/7". */
    internal fun itemPath(item: HomeScreenRecommendationItem): String =
        listOf(item.deeplinkPath.trim('/'), item.id).filter { it.isNotEmpty() }.joinToString("/")

    /**
     * Maps the item type to a provider program type; UNKNOWN is shown as a clip.
     */
    internal fun programType(type: HomeScreenRecommendationItem.Type): Int = when (type) {
        HomeScreenRecommendationItem.Type.CHANNEL -> TvContract.PreviewPrograms.TYPE_CHANNEL
        HomeScreenRecommendationItem.Type.MOVIE -> TvContract.PreviewPrograms.TYPE_MOVIE
        HomeScreenRecommendationItem.Type.EPISODE -> TvContract.PreviewPrograms.TYPE_TV_EPISODE
        HomeScreenRecommendationItem.Type.SERIES -> TvContract.PreviewPrograms.TYPE_TV_SERIES
        HomeScreenRecommendationItem.Type.UNKNOWN -> TvContract.PreviewPrograms.TYPE_CLIP
    }

    /**
     * Each plain kind and its collection kind map to the same item type.
     */
    private fun itemTypeOf(channelType: HomeScreenRecommendationChannelItem.ChannelType) = when (channelType) {
        HomeScreenRecommendationChannelItem.ChannelType.WITH_CHANNELS,
        HomeScreenRecommendationChannelItem.ChannelType.COLLECTION_WITH_CHANNELS -> HomeScreenRecommendationItem.Type.CHANNEL
        HomeScreenRecommendationChannelItem.ChannelType.WITH_MOVIES,
        HomeScreenRecommendationChannelItem.ChannelType.COLLECTION_WITH_MOVIES -> HomeScreenRecommendationItem.Type.MOVIE
        HomeScreenRecommendationChannelItem.ChannelType.WITH_SERIES,
        HomeScreenRecommendationChannelItem.ChannelType.COLLECTION_WITH_SERIES -> HomeScreenRecommendationItem.Type.SERIES
        HomeScreenRecommendationChannelItem.ChannelType.UNKNOWN -> HomeScreenRecommendationItem.Type.UNKNOWN
    }
}
