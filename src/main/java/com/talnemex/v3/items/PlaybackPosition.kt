package com.talnemex.v3.items

/** Where playback is: on a live stream, how far behind live it plays; on a recording, the position in it (ms). */
sealed class PlaybackPosition {
    data class Live(val timeshift: Int) : PlaybackPosition()

    data class Vod(val position: Int) : PlaybackPosition()
}
