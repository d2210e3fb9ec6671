/*
 * Runs as a background job that mirrors the repository's home-screen channel list into TV provider
 * channels and refills each channel with programs. doWork records the sync time first.
 * syncHomeScreenChannels then deletes provider channels whose apiId is no longer listed and finds
 * or creates one for each listed item. For each channel, fetchItems picks a content source by
 * channel type, and publishNotifications replaces that channel's programs. Event lists are loaded
 * only for items of type CHANNEL, over a one-day window that starts at 05:00; a null repository
 * from RecommendationsLocator turns every fetch into an empty or null result.
 */
package com.talnemex.recommendations.works

import android.content.Context
import android.graphics.Bitmap
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.talnemex.recommendations.HomeScreenRecommendationChannelItem
import com.talnemex.recommendations.HomeScreenRecommendationEventItem
import com.talnemex.recommendations.HomeScreenRecommendationItem
import com.talnemex.recommendations.HomeScreenRecommendationItem.Type
import com.talnemex.recommendations.ProgramPublisher
import com.talnemex.recommendations.R
import com.talnemex.recommendations.RecommendationPrefs
import com.talnemex.recommendations.RecommendationsLocator
import com.talnemex.recommendations.RecommendationsRepository
import com.talnemex.recommendations.TvChannels
import com.talnemex.utils.AppLog
import com.talnemex.utils.Log
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.toList

class SyncRecommendationChannelsWorker(context: Context, parameters: WorkerParameters) : CoroutineWorker(context, parameters) {

    private fun getRepository(): RecommendationsRepository? = RecommendationsLocator.repository

    /**
     * Snaps to the hour and then to 05:00, counting times before 05:00 as part of the previous
     * day: 03:20 on the 10th gives 05:00 on the 9th, and 14:45 on the 10th gives 05:00 on the
     * 10th.
     */
    private fun computeDayStart(timeMillis: Long): Date = Calendar.getInstance().let {
        it.timeInMillis = timeMillis
        it[Calendar.MILLISECOND] = 0
        it[Calendar.SECOND] = 0
        it[Calendar.MINUTE] = 0
        if (it[Calendar.HOUR_OF_DAY] < 5) {
            it.add(Calendar.DAY_OF_MONTH, -1)
        }
        it[Calendar.HOUR_OF_DAY] = 5
        Date(it.timeInMillis)
    }

    private suspend fun loadEvents(eventFeedId: String): List<HomeScreenRecommendationEventItem> {
        val from = computeDayStart(System.currentTimeMillis()) /*today at 05:00*/
        // The window is a fixed 86,400,000 ms, and the 60L operands keep the multiplication in
        // Long.
        val to = Date(from.time + 24 * 60L * 60L * 1000) /*tomorrow at 05:00*/
        return getRepository()?.fetchEvents(eventFeedId, from, to) ?: listOf()
    }

    /**
     * Only items of type CHANNEL get events, looked up by epgId; all other items get an empty
     * list, and the count is logged either way.
     */
    private suspend fun loadItemEventsIfChannel(item: HomeScreenRecommendationItem): List<HomeScreenRecommendationEventItem> =
        (if (item.type == Type.CHANNEL) loadEvents(item.epgId) else listOf()).also {
            AppLog.log(this, "${it.size}${item.epgId}")
        }

    /**
     * This is called before any syncing, so the stored time advances even when the sync then
     * fails.
     */
    private fun saveLastSyncTime() {
        RecommendationPrefs.saveLong(
            applicationContext,
            "last_sync_time_key",
            System.currentTimeMillis()
        )
    }

    /**
     * Reuses the provider channel whose apiId matches, otherwise creates one and returns the new
     * id. A missing name falls back to the app name, and a missing author provider falls back to
     * an empty string.
     */
    private fun getOrCreateChannelId(item: HomeScreenRecommendationChannelItem, channels: List<TvChannels.ChannelInfo>): Long =
        findChannelId(item.apiId, channels).takeIf { it != -1L }
            ?: run {
                AppLog.debug(
                    this,
                    "created item with",
                    "apiId",
                    item.apiId,
                    "name",
                    item.name,
                    "type",
                    item.type
                )
                TvChannels.createChannel(
                    applicationContext,
                    item.apiId,
                    item.name ?: applicationContext.getString(R.string.app_name),
                    item.type,
                    "",
                    RecommendationsLocator.channelDetailsForAuthor?.author() ?: "",
                    loadChannelLogo(applicationContext)
                )
            }

    // Returns -1 when no existing channel has the given api id
    private fun findChannelId(apiId: String, channels: List<TvChannels.ChannelInfo>): Long =
        channels.firstOrNull { it.apiId == apiId }?.channelId ?: -1L

    /**
     * An empty result here makes syncHomeScreenChannels delete every existing provider channel.
     */
    private suspend fun getHomeScreenChannels(): List<HomeScreenRecommendationChannelItem> =
        getRepository()?.fetchHomeScreenChannels() ?: listOf()

    /**
     * Returns null for an unhandled type, for a collection type without collectionId, or when the
     * repository is null; doWork turns null into an empty list, so the channel's programs are
     * still cleared.
     */
    private suspend fun fetchItems(item: HomeScreenRecommendationChannelItem): List<InternalRecommendation>? { return when (item.type) {
        HomeScreenRecommendationChannelItem.ChannelType.WITH_MOVIES -> getRepository()?.fetchPopularMovies(item.itemsLimit)?.map {
            InternalRecommendation(it)
        }
        HomeScreenRecommendationChannelItem.ChannelType.WITH_SERIES -> getRepository()?.fetchPopularSeries(item.itemsLimit)?.map {
            InternalRecommendation(it)
        }
        // asFlow lets the suspending event lookup run inside map, one item at a time in order.
        HomeScreenRecommendationChannelItem.ChannelType.WITH_CHANNELS -> getRepository()?.fetchPopularChannels(item.itemsLimit)?.asFlow()?.map {
            InternalRecommendation(it, loadItemEventsIfChannel(it))
        }?.toList()
        HomeScreenRecommendationChannelItem.ChannelType.COLLECTION_WITH_MOVIES -> {
            val collectionId = item.collectionId ?: return null
            getRepository()?.fetchCollectionItems(collectionId, item.itemsLimit, Type.MOVIE)?.map {
                InternalRecommendation(it)
            }
        }
        HomeScreenRecommendationChannelItem.ChannelType.COLLECTION_WITH_SERIES -> {
            val collectionId = item.collectionId ?: return null
            getRepository()?.fetchCollectionItems(collectionId, item.itemsLimit, Type.SERIES)?.map {
                InternalRecommendation(it)
            }
        }
        HomeScreenRecommendationChannelItem.ChannelType.COLLECTION_WITH_CHANNELS -> {
            val collectionId = item.collectionId ?: return null
            getRepository()?.fetchCollectionChannels(collectionId, item.itemsLimit)?.asFlow()?.map {
                InternalRecommendation(it, loadItemEventsIfChannel(it))
            }?.toList()
        }
        else -> null
    } }

    /**
     * existingChannels is read once before the deletions. Deleted entries have no matching apiId,
     * so the later lookups still find the right ids; with duplicate apiIds, the first match wins.
     */
    private suspend fun syncHomeScreenChannels(): List<InternalHomeScreenChannel> {
        val homeScreenChannels = getHomeScreenChannels()
        val existingChannels = TvChannels.getChannels(applicationContext)

        //remove channels that are exist in provider but doesn't exist at content provider anymore
        existingChannels
            .filter { existingChannel ->
                homeScreenChannels.none { homeScreenChannel ->
                    homeScreenChannel.apiId == existingChannel.apiId
                }
            }
            .forEach {
                TvChannels.deleteChannel(applicationContext, it.channelId)
            }
        return homeScreenChannels.map {
            InternalHomeScreenChannel(
                internalId = getOrCreateChannelId(it, existingChannels),
                channel = it
            )
        }
    }

    /**
     * Channels are handled one after another. A Throwable from syncing or fetching ends the run
     * with failure, but publishNotifications catches its own exceptions, so a failed publish does
     * not stop the remaining channels.
     */
    override suspend fun doWork(): Result {
        Log.debug(this, "createTvProviderChannelsAndNotifications() called")
        saveLastSyncTime()
        try {
            syncHomeScreenChannels().forEach {
                it.publishNotifications(fetchItems(it.channel) ?: listOf())
            }
        } catch (th: Throwable) {
            return Result.failure()
        }
        return Result.success()
    }

    /**
     * When no logo provider is set, a blank 1x1 ARGB_8888 bitmap is used so that channel creation
     * still gets a Bitmap.
     */
    private fun loadChannelLogo(context: Context): Bitmap {
        return RecommendationsLocator.channelDetailsForLogo?.logo(context)
            ?: Bitmap.createBitmap(
                1,
                1,
                Bitmap.Config.ARGB_8888
            )
    }

    /**
     * Pairs the TV provider channel id with the repository item it was synced from.
     */
    private data class InternalHomeScreenChannel(
        val internalId: Long,
        val channel: HomeScreenRecommendationChannelItem
    )

    /**
     * events stays empty unless the item came from a channel-type source and is itself of type
     * CHANNEL.
     */
    private data class InternalRecommendation(
        val recommendation: HomeScreenRecommendationItem,
        var events: List<HomeScreenRecommendationEventItem> = listOf()
    )

    /**
     * Clears the channel's programs before publishing, so each run replaces them as a whole. An
     * exception is logged and ends publishing for this channel only, which can leave it partly
     * filled.
     */
    private fun InternalHomeScreenChannel.publishNotifications(items: List<InternalRecommendation>) {
        try {
            AppLog.debug(
                this@SyncRecommendationChannelsWorker,
                "Creating notifications, items internalId ",
                items.size,
                " for item ",
                internalId
            )

            //clear programs
            ProgramPublisher.clearPrograms(internalId, applicationContext)

            //create new programs
            items.forEach {
                // Events are stored under the recommendation id before the program is published,
                // and an empty list is stored as well, replacing earlier events for that id.
                RecommendationPrefs.saveEvents(
                    applicationContext,
                    it.recommendation.id,
                    it.events
                )
                AppLog.debug(
                    this@SyncRecommendationChannelsWorker,
                    "building notification item",
                    " channelId ",
                    internalId,
                    " channelType ",
                    channel.type,
                    " it.recommendation ",
                    it.recommendation.name,
                    " store events with internalId ",
                    it.recommendation.id
                )
                ProgramPublisher.publishProgram(
                    internalId,
                    channel.type,
                    it.recommendation,
                    it.events,
                    applicationContext
                )
            }
        } catch (e: Exception) {
            AppLog.exception(this@SyncRecommendationChannelsWorker, e)
        }
    }

}
