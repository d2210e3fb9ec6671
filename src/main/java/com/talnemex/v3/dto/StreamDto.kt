package com.talnemex.v3.dto

/**
 * GET /v1/streams/{type}/{id}.json: where to play a content from, the position to start at and its ads; its protocol
 * ("hls", "dash", "mss"), DRM (licence URL and protection system) and heartbeat, which a cast device is handed.
 */
class StreamDto(
    val url: String = "",
    val startPosition: Long = 0,
    val ads: AdsParamsItem? = null,
    val protocol: String? = null,
    val drm: String? = null,
    val drmType: String? = null,
    val heartbeat: StreamHeartbeatDto? = null
)

/** Where to report watching the stream, and how often (seconds). */
class StreamHeartbeatDto(val url: String = "", val interval: Long = 0)
