package com.talnemex.cache

import com.talnemex.api.Api
import com.talnemex.v3.interactors.products.withProductsForContent
import com.talnemex.v3.items.ChannelDetailsItem
import rx.Single
import java.util.concurrent.ConcurrentHashMap

/**
 * Channel details by channel id, with the products that open the channel, loaded once per id and kept
 * for the app's life; a failed load is not kept, so the next request tries again.
 */
object ChannelsDetailsCache {

    private val channels = ConcurrentHashMap<String, Single<ChannelDetailsItem>>()

    @JvmStatic
    operator fun get(channelId: String): Single<ChannelDetailsItem> =
        channels[channelId] ?: synchronized(this) {
            channels.getOrPut(channelId) {
                Api().getChannelDetails(channelId)
                    .map { ChannelDetailsItem.fromDto(it) }
                    .flatMap { item -> item.playableInfo.withProductsForContent().map { item.copy(playableInfo = it) } }
                    .doOnError { channels.remove(channelId) }
                    .cache()
            }
        }

    @JvmStatic
    fun getChannelDetails(channelId: String): Single<ChannelDetailsItem> = get(channelId)

    /** The kept details of the channel, or null if they were never requested; loads nothing. */
    @JvmStatic
    fun getIfCached(channelId: String): Single<ChannelDetailsItem>? = channels[channelId]

    @JvmStatic
    fun invalidate() = channels.clear()
}
