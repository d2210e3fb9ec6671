package com.talnemex.recommendations

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.tv.TvContract
import android.net.Uri
import android.os.Build
import android.util.Log
import com.talnemex.app.TvApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Publishes the app's channels on the Android TV home screen (TvContract preview channels): one
 * channel per recommendation channel the source lists, filled with the items of its kind or
 * collection. Set up once by init; updateChannels refreshes all of them.
 */
object ChannelsManager {
    private const val TAG = "ChannelsManager"
    private const val PREFERENCES = "home_screen_channels"
    private const val DEFAULT_ITEMS_LIMIT = 20

    private var source: RecommendationsSource? = null
    private var cardLayout: CardLayout? = null
    private var config: ChannelsConfig? = null

    fun init(source: RecommendationsSource, cardLayout: CardLayout, config: ChannelsConfig) {
        this.source = source
        this.cardLayout = cardLayout
        this.config = config
    }

    /** Channels need Android 8 and a platform that takes them (not notifications only). */
    fun isEnabled(): Boolean = config?.let { !it.notificationsOnly } == true && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    /** Reloads every channel in the background; a failure leaves the channels as they were. */
    fun updateChannels() {
        val source = source ?: return
        if (!isEnabled()) return
        val context = TvApplication.getInstance()
        GlobalScope.launch(Dispatchers.IO) {
            try {
                source.loadRecommendationChannels().forEachIndexed { index, channel ->
                    val items = loadItems(source, channel)
                    publish(context, channel, items, browsable = index == 0)
                }
            } catch (e: Exception) {
                Log.w(TAG, "home screen channels not updated", e)
            }
        }
    }

    private suspend fun loadItems(source: RecommendationsSource, channel: HomeScreenRecommendationChannelItem): List<HomeScreenRecommendationItem> {
        val limit = channel.itemsLimit.takeIf { it > 0 } ?: DEFAULT_ITEMS_LIMIT
        val collection = channel.collectionId
        return when (channel.type) {
            HomeScreenRecommendationChannelItem.ChannelType.WITH_CHANNELS -> source.loadChannels(limit)
            HomeScreenRecommendationChannelItem.ChannelType.WITH_MOVIES -> source.loadMovies(limit)
            HomeScreenRecommendationChannelItem.ChannelType.WITH_SERIES -> source.loadSeries(limit)
            HomeScreenRecommendationChannelItem.ChannelType.COLLECTION_WITH_CHANNELS ->
                if (collection != null) source.loadChannelsCollection(collection, limit) else emptyList()
            HomeScreenRecommendationChannelItem.ChannelType.COLLECTION_WITH_MOVIES ->
                if (collection != null) source.loadVodCollection(collection, limit, HomeScreenRecommendationItem.Type.MOVIE) else emptyList()
            HomeScreenRecommendationChannelItem.ChannelType.COLLECTION_WITH_SERIES ->
                if (collection != null) source.loadVodCollection(collection, limit, HomeScreenRecommendationItem.Type.SERIES) else emptyList()
            HomeScreenRecommendationChannelItem.ChannelType.UNKNOWN -> emptyList()
        }
    }

    private fun deeplink(path: String): String {
        val scheme = config?.deeplinkScheme.orEmpty()
        return Intent(Intent.ACTION_VIEW, Uri.parse("$scheme://${path.removePrefix("/")}")).toUri(Intent.URI_INTENT_SCHEME)
    }

    /** Replaces the channel's programs with items, creating the channel (with the app's logo) on first use. */
    private fun publish(context: Context, channel: HomeScreenRecommendationChannelItem, items: List<HomeScreenRecommendationItem>, browsable: Boolean) {
        val resolver = context.contentResolver
        val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        var channelId = preferences.getLong(channel.apiId, -1L)
        if (channelId == -1L) {
            val values = ContentValues().apply {
                put(TvContract.Channels.COLUMN_TYPE, TvContract.Channels.TYPE_PREVIEW)
                put(TvContract.Channels.COLUMN_DISPLAY_NAME, channel.name ?: context.applicationInfo.loadLabel(context.packageManager).toString())
                put(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI, deeplink(""))
                put(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID, channel.apiId)
            }
            val uri = resolver.insert(TvContract.Channels.CONTENT_URI, values) ?: return
            channelId = ContentUris.parseId(uri)
            preferences.edit().putLong(channel.apiId, channelId).apply()
            config?.channelLogo?.let { logo ->
                BitmapFactory.decodeResource(context.resources, logo)?.let { bitmap ->
                    resolver.openOutputStream(TvContract.buildChannelLogoUri(channelId))?.use {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
                    }
                }
            }
            if (browsable) TvContract.requestChannelBrowsable(context, channelId)
        }
        resolver.delete(TvContract.buildPreviewProgramsUriForChannel(channelId), null, null)
        items.forEachIndexed { position, item ->
            val values = ContentValues().apply {
                put(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID, channelId)
                put(TvContract.PreviewPrograms.COLUMN_TYPE, programType(item.type))
                put(TvContract.PreviewPrograms.COLUMN_TITLE, item.name)
                put(TvContract.PreviewPrograms.COLUMN_SHORT_DESCRIPTION, item.description)
                put(TvContract.PreviewPrograms.COLUMN_POSTER_ART_URI, (item.preview ?: item.logo)?.imageUrl)
                put(TvContract.PreviewPrograms.COLUMN_POSTER_ART_ASPECT_RATIO, cardLayout?.posterAspectRatio ?: TvContract.PreviewPrograms.ASPECT_RATIO_16_9)
                put(TvContract.PreviewPrograms.COLUMN_INTENT_URI, deeplink(item.deeplinkPath))
                put(TvContract.PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID, item.id)
                // Earlier items get the higher weight, so the home screen keeps the source's order.
                put(TvContract.PreviewPrograms.COLUMN_WEIGHT, items.size - position)
                item.durationMs?.let { put(TvContract.PreviewPrograms.COLUMN_DURATION_MILLIS, it) }
                item.productionYear?.let { put(TvContract.PreviewPrograms.COLUMN_RELEASE_DATE, it.toString()) }
            }
            resolver.insert(TvContract.PreviewPrograms.CONTENT_URI, values)
        }
    }

    private fun programType(type: HomeScreenRecommendationItem.Type): Int = when (type) {
        HomeScreenRecommendationItem.Type.CHANNEL -> TvContract.PreviewPrograms.TYPE_CHANNEL
        HomeScreenRecommendationItem.Type.MOVIE -> TvContract.PreviewPrograms.TYPE_MOVIE
        HomeScreenRecommendationItem.Type.EPISODE -> TvContract.PreviewPrograms.TYPE_TV_EPISODE
        HomeScreenRecommendationItem.Type.SERIES -> TvContract.PreviewPrograms.TYPE_TV_SERIES
        HomeScreenRecommendationItem.Type.UNKNOWN -> TvContract.PreviewPrograms.TYPE_CLIP
    }
}
