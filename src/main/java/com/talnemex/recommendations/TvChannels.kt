package com.talnemex.recommendations

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.media.tv.TvContract
import com.talnemex.utils.Log

/**
 * The app's channels on the Android TV home screen (TvContract preview channels), each known by
 * the api id of the recommendation channel it shows. The first channel the app creates is asked to
 * be shown (browsable); the others are left to the user.
 */
object TvChannels {

    data class ChannelInfo(val channelId: Long, val apiId: String)

    /** The app's channels (the provider returns only the calling app's). */
    fun getChannels(context: Context): List<ChannelInfo> {
        val projection = arrayOf(TvContract.Channels._ID, TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID)
        val cursor = context.contentResolver.query(TvContract.Channels.CONTENT_URI, projection, null, null, null)
            ?: return emptyList()
        return cursor.use {
            val result = mutableListOf<ChannelInfo>()
            while (it.moveToNext()) {
                val apiId = it.getString(1) ?: continue
                result.add(ChannelInfo(it.getLong(0), apiId))
            }
            result
        }
    }

    fun deleteChannel(context: Context, channelId: Long) {
        context.contentResolver.delete(TvContract.buildChannelUri(channelId), null, null)
    }

    /**
     * Creates the preview channel and stores its logo; returns its id. The author is kept as the
     * channel's network affiliation and the channel's kind as its provider data.
     */
    fun createChannel(
        context: Context,
        apiId: String,
        name: String,
        type: HomeScreenRecommendationChannelItem.ChannelType,
        description: String,
        author: String,
        logo: Bitmap
    ): Long {
        val first = getChannels(context).isEmpty()
        val values = ContentValues().apply {
            put(TvContract.Channels.COLUMN_TYPE, TvContract.Channels.TYPE_PREVIEW)
            put(TvContract.Channels.COLUMN_DISPLAY_NAME, name)
            put(TvContract.Channels.COLUMN_DESCRIPTION, description)
            put(TvContract.Channels.COLUMN_NETWORK_AFFILIATION, author)
            put(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI, ChannelsManager.deeplink(""))
            put(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID, apiId)
            put(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_DATA, type.value.toByteArray())
        }
        val uri = context.contentResolver.insert(TvContract.Channels.CONTENT_URI, values)
            ?: throw IllegalStateException("channel $apiId not created")
        val channelId = ContentUris.parseId(uri)
        // A logo that can't be written leaves the channel without one.
        runCatching {
            context.contentResolver.openOutputStream(TvContract.buildChannelLogoUri(channelId))?.use {
                logo.compress(Bitmap.CompressFormat.PNG, 100, it)
            }
        }.onFailure { Log.w(this, "logo of channel $apiId not stored: $it") }
        if (first) {
            runCatching { TvContract.requestChannelBrowsable(context, channelId) }
                .onFailure { Log.w(this, "channel $apiId not made browsable: $it") }
        }
        return channelId
    }
}
