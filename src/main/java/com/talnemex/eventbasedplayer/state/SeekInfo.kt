package com.talnemex.eventbasedplayer.state

/**
 * Seek target: the live air, a rewind direction, or an event in a direction.
 */
sealed class SeekInfo {
    object ToAir : SeekInfo()

    data class ToDirection(val direction: RewindDirection) : SeekInfo()

    data class ToEvent(val direction: RewindDirection) : SeekInfo()
}
