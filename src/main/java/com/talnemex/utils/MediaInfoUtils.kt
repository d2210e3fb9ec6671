/*
 * Turns a playable item and its stream into a Cast MediaInfo, and reads fields back out of one.
 * buildMediaInfo sets the metadata type, title and subtitle, and adds three images through
 * fillImages and makeImage. It picks the content type from the stream protocol via the map filled
 * in init and attaches the JSON from createCustomData. The extract functions read the "id",
 * "object" and "parent_id" keys of that custom data. They return null rather than throwing when
 * the info, its custom data or the key is missing.
 */
package com.talnemex.utils

import android.net.Uri
import android.text.TextUtils
import android.widget.ImageView
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.common.images.WebImage
import com.talnemex.app.TvApplication
import com.talnemex.libdeviceutils.DisplayUtils
import com.talnemex.smartphone.R
import com.talnemex.v3.items.PlayableContent
import com.talnemex.v3.items.StreamItem
import com.talnemex.widgets.ImageEntity
import java.util.HashMap
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject

object MediaInfoUtils {
    private const val DEFAULT_CONTENT_TYPE = "application/x-mpegURL"
    private val PROTOCOL_CONTENT_TYPE_MAP: MutableMap<String, String> = HashMap()

    init {
        PROTOCOL_CONTENT_TYPE_MAP["mss"] = "application/vnd.ms-sstr+xml"
        PROTOCOL_CONTENT_TYPE_MAP["dash"] = "application/dash+xml"
    }

    private fun createCustomData(item: PlayableContent, stream: StreamItem): JSONObject? {
        // The when has no else, so it must cover every Type; a new Type value won't compile until
        // it gets a name here.
        val objectTypeForId = when (item.type) {
            PlayableContent.Type.MOVIE -> "movie"
            PlayableContent.Type.CHANNEL -> "channel"
            PlayableContent.Type.EPISODE -> "episode"
            PlayableContent.Type.CATCHUP -> "event"
            PlayableContent.Type.TRAILER -> "trailer"
            PlayableContent.Type.HIGHLIGHT -> "highlight"
            PlayableContent.Type.NEWS -> "news"
        }

        return try {
            val rootNode = JSONObject().apply {
                put("object", objectTypeForId)
                put("id", item.id)
                put("licenseUrl", stream.drm)
                put("protectionSystem", stream.drmType)
                put("is_live", item.isLive)
                stream.heartbeat?.also { heartbeat ->
                    put("heartbeat", JSONObject().apply {
                        put("url", heartbeat.url)
                        // Converted to whole seconds with truncation: 90500 ms becomes 90.
                        put("interval", TimeUnit.MILLISECONDS.toSeconds(heartbeat.intervalMs))
                    })
                }
            }
            rootNode
        } catch (e: JSONException) {
            LogTv.e("MediaInfoUtils", e)
            // A null here makes buildMediaInfo return null, so no MediaInfo is built at all.
            null
        }
    }

    private fun fillImages(metadata: MediaMetadata, poster: ImageEntity?, logo: ImageEntity?) {
        val size = DisplayUtils.getDisplaySize(TvApplication.getInstance())
        // A 1080x1920 display gives maxSide 1920 and minSide 1080, so the poster is requested both
        // as 1920x1080 and as 1080x1920.
        val maxSide = Math.max(size.x, size.y)
        val minSide = Math.min(size.x, size.y)
        with(TvApplication.getInstance().resources) {
            val mediaInfoLogoSize = getDimensionPixelSize(R.dimen.media_info_logo_size)
            // Images are added in a fixed order: square logo, landscape poster, portrait poster.
            // All three are added even when an entity is null.
            metadata.addImage(makeImage(logo, mediaInfoLogoSize, mediaInfoLogoSize))
            metadata.addImage(makeImage(poster, maxSide, minSide))
            metadata.addImage(makeImage(poster, minSide, maxSide))
        }
    }

    private fun makeImage(image: ImageEntity?, width: Int, height: Int): WebImage {
        if (image == null) {
            // No entity yields an empty-URI image without width or height.
            return WebImage(Uri.EMPTY)
        }
        val imageUrl = image.getImageUrl(width, height, ImageView.ScaleType.CENTER_CROP)
        val uri = if (TextUtils.isEmpty(imageUrl)) {
            Uri.EMPTY
        } else {
            pathEncode(Uri.parse(imageUrl))
        }
        return WebImage(uri, width, height)
    }

    // Encodes the last segment of the path so that special characters survive in the cast image url
    private fun pathEncode(uri: Uri) = with(uri) {
        var path = encodedPath ?: ""

        // Only the last segment is encoded; e.g. "/img/a b.jpg" becomes "/img/a%20b.jpg".
        // Without a slash the index is 0 and the whole path is encoded.
        path = with(path.lastIndexOf('/') + 1) {
            // Decoding first avoids double escaping: "a%20b.jpg" decodes to "a b.jpg" and encodes
            // back to "a%20b.jpg", not "a%2520b.jpg".
            path.substring(0, this) + Uri.encode(Uri.decode(path.substring(this)))
        }

        // Only the encoded path is replaced; scheme, host and query are carried over by buildUpon.
        buildUpon().encodedPath(path).build()
    }

    fun buildMediaInfo(item: PlayableContent, stream: StreamItem) = with(item) {
        val metadata = MediaMetadata(
            when (type) {
                PlayableContent.Type.EPISODE -> MediaMetadata.MEDIA_TYPE_TV_SHOW
                PlayableContent.Type.MOVIE -> MediaMetadata.MEDIA_TYPE_MOVIE
                else -> MediaMetadata.MEDIA_TYPE_GENERIC
            }
        )

        title?.also { metadata.putString(MediaMetadata.KEY_TITLE, it) }
        subtitle?.also { metadata.putString(MediaMetadata.KEY_SUBTITLE, it) }

        // With no logo, the preview also fills the square logo slot.
        fillImages(metadata, preview, logo ?: preview)

        createCustomData(this, stream)?.let {
            // Content type comes from the protocol map, so "dash" gives application/dash+xml and
            // any unmapped protocol falls back to the HLS type.
            MediaInfo.Builder(stream.url)
                .setContentType (PROTOCOL_CONTENT_TYPE_MAP[stream.protocol] ?: DEFAULT_CONTENT_TYPE)
                .setStreamType(
                    when (type) {
                        // Only CHANNEL is sent as live; other types, including CATCHUP, are
                        // buffered regardless of isLive in the custom data.
                        PlayableContent.Type.CHANNEL -> MediaInfo.STREAM_TYPE_LIVE
                        else -> MediaInfo.STREAM_TYPE_BUFFERED
                    }
                )
                .setMetadata(metadata)
                .setCustomData(it)
                .build()
        }
    }

    fun extractDataId(info: MediaInfo?): String? {
        val customData = info?.customData
        return if (customData != null) {
            try {
                // getString throws JSONException when the key is absent; that is caught and logged
                // at debug level.
                customData.getString("id")
            } catch (e: JSONException) {
                LogTv.d("MediaInfoUtils", e)
                null
            }
        } else null
    }

    fun extractDataType(info: MediaInfo?): String? {
        val customData = info?.customData
        return if (customData != null) {
            try {
                customData.getString("object")
            } catch (e: JSONException) {
                LogTv.d("MediaInfoUtils", e)
                null
            }
        } else null
    }

    fun extractParentId(info: MediaInfo?): String? {
        val customData = info?.customData
        return if (customData != null) {
            try {
                customData.getString("parent_id")
            } catch (e: JSONException) {
                LogTv.d("MediaInfoUtils", e)
                null
            }
        } else null
    }
}
