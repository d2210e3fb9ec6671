package com.talnemex.libmediaplayercommon.base.player

import android.app.Activity
import com.talnemex.libmediaplayercommon.base.player.utils.PlaybackSessionIds
import com.talnemex.widgets.PlayerHolder

/**
 * What a player opens: the stream [url], the position to start at, the playback session and the
 * content it belongs to; the stream's DRM licence and subtitles where it has them.
 */
open class PlayerItem(
    val url: String?,
    val startPosition: Long = 0,
    val sessionId: String = PlaybackSessionIds.create(),
    val contentId: String? = null
) {
    var drm: String? = null
    var subtitles: List<String> = emptyList()

    override fun toString() = "PlayerItem(url=$url, startPosition=$startPosition, contentId=$contentId)"
}

/**
 * An item played by the partner's (IVI) player: besides the stream it carries the partner session
 * the partner player reports to. The partner player draws into the screen's player holder.
 */
class IviPlayerItem(
    url: String?,
    startPosition: Long,
    sessionId: String,
    contentId: String?,
    val appVersion: String,
    val key: String,
    val subsite: String,
    val session: String,
    val userId: String,
    val partnerStartPositionSec: Int,
    val durationSec: Int,
    val watchId: String
) : PlayerItem(url, startPosition, sessionId, contentId) {
    var activity: Activity? = null
        private set
    var holder: PlayerHolder? = null
        private set

    fun attach(activity: Activity?, holder: PlayerHolder?) {
        this.activity = activity
        this.holder = holder
    }
}
