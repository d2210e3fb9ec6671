package com.talnemex.v3.items

/** A content's stream as the player takes it. */
data class StreamItem(
    val url: String,
    val startPosition: Long = 0,
    val isExternal: Boolean = false,
    /** The DRM licence URL of a protected stream. */
    val drm: String? = null,
    /** Subtitle track URLs. */
    val subtitles: List<String> = emptyList(),
    /** The stream's ads; null plays it without ads. */
    val ads: com.talnemex.v3.dto.AdsParamsItem? = null,
    /** Set when a partner's player must play the stream. */
    val playerItem: StreamPlayerItem? = null,
    /** Where the player reports watching, and how often; null reports nothing. */
    val heartbeat: StreamHeartbeat? = null,
    /** Where the player analytics go, and what they name; null sends none. */
    val analytics: StreamAnalytics? = null,
    /** The stream's protocol ("hls", "dash", "mss"); null is HLS. */
    val protocol: String? = null,
    /** The protection system of a protected stream (e.g. "widevine"). */
    val drmType: String? = null
) {
    /** The position to start from, in ms. */
    val lastVideoOffsetMs: Int get() = startPosition.toInt()
}

/** A stream's player analytics: the address, the project's id, the interval and the names of the user and content. */
data class StreamAnalytics(
    val url: String,
    val applicationId: String?,
    val intervalSec: Int,
    val userType: String?,
    val userId: String?,
    val watchSessionId: String?,
    val resourceUid: String?,
    val resourceType: String?
)

/** A stream's heartbeat address and interval. */
data class StreamHeartbeat(val url: String, val intervalMs: Long)

/** A partner player's session for a stream (IVI): what that player needs to play and report it. */
data class StreamPlayerItem(
    val playerType: PlayerType,
    val appVersion: String? = null,
    val key: String? = null,
    val subsite: String? = null,
    val session: String? = null,
    val userId: String? = null,
    val startPosition: String? = null,
    val duration: String? = null,
    val watchId: String? = null,
    /** The partner player's own keys and ids of the content (the phone's player hands them on). */
    val k1: String? = null,
    val k2: String? = null,
    val contentId: Int = 0,
    val trailerId: Int = 0,
    val vodType: String? = null
) : java.io.Serializable {
    enum class PlayerType { DEFAULT, IVI_PLAYER }
}
