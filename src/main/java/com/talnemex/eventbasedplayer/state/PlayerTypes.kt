package com.talnemex.eventbasedplayer.state

/** How the video is fitted into the surface. */
enum class PlayerScaleType {
    CENTER_INSIDE,
    CENTER_CROP,
    FIT_XY
}

enum class RewindDirection {
    FORWARD,
    BACKWARD
}

/** An audio or subtitle track the user may pick. */
data class PlayerLanguage(
    val index: Int,
    val name: String,
    val selected: Boolean,
    val isSubtitle: Boolean = false
)

/** A quality (video track) of the stream. */
typealias Bandwidth = PlayerBandwidth

/** The size of the video as decoded. */
typealias VideoSize = Size
