package com.talnemex.recommendations

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.tv.TvContract
import android.net.Uri
import android.os.Build

/**
 * Publishes the app's channels on the Android TV home screen (TvContract preview channels): one
 * channel per recommendation channel the source lists, filled with the items of its kind or
 * collection. Set up once by init; updateChannels starts their sync
 * (SyncRecommendationChannelsWorker, through ChannelsContractManager).
 */
object ChannelsManager {
    private var source: RecommendationsSource? = null
    private var cardLayout: CardLayout? = null
    private var config: ChannelsConfig? = null

    fun init(source: RecommendationsSource, cardLayout: CardLayout, config: ChannelsConfig) {
        this.source = source
        this.cardLayout = cardLayout
        this.config = config
        RecommendationsLocator.repository = RecommendationsRepository(source)
        RecommendationsLocator.channelDetailsForLogo = object : RecommendationsLocator.ChannelLogo {
            override fun logo(context: Context): Bitmap? = BitmapFactory.decodeResource(context.resources, config.channelLogo)
        }
        RecommendationServices.instance.init(object : RecommendationServices.Source {
            // The notifications recommend the first channel's items.
            override suspend fun loadRecommendations(count: Int): List<HomeScreenRecommendationItem> =
                source.loadRecommendationChannels().firstOrNull()?.let { loadItems(source, it, count) }.orEmpty()
        }, RecommendationNotifier())
    }

    /** Channels need Android 8 and a platform that takes them (not notifications only). */
    fun isEnabled(): Boolean = config?.let { !it.notificationsOnly } == true && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    fun isNotificationsOnly(): Boolean = config?.notificationsOnly == true

    /** Syncs every channel in the background (a WorkManager work, run when the device is online). */
    fun updateChannels() {
        if (source == null || !isEnabled()) return
        ChannelsContractManager.startInit()
    }

    private suspend fun loadItems(source: RecommendationsSource, channel: HomeScreenRecommendationChannelItem, limit: Int): List<HomeScreenRecommendationItem> {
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

    /** The shape of the app's cards. */
    val posterAspectRatio: Int
        get() = cardLayout?.posterAspectRatio ?: TvContract.PreviewPrograms.ASPECT_RATIO_16_9

    /** The intent URI that opens the app at the deep link path, e.g. "channels/12". */
    fun deeplink(path: String): String {
        val scheme = config?.deeplinkScheme.orEmpty()
        return Intent(Intent.ACTION_VIEW, Uri.parse("$scheme://${path.removePrefix("/")}")).toUri(Intent.URI_INTENT_SCHEME)
    }
}
