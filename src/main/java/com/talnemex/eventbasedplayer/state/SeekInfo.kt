package com.talnemex.eventbasedplayer.state

/**
 * Seek target: the live air, a rewind direction, or an event in a direction.
 *
 * The rewind controller seeks in three ways: a hold (to the nearest event start in a direction),
 * a touchwheel step (a growing step in a direction) and a reset (back to the start, or to the air
 * for a live stream). The named targets are kinds of these.
 */
sealed class SeekInfo {
    open class HoldSeek(open val direction: RewindDirection) : SeekInfo() {
        override fun equals(other: Any?) = other?.javaClass == javaClass && (other as HoldSeek).direction == direction
        override fun hashCode() = direction.hashCode()
    }

    open class TouchwheelSeek(open val direction: RewindDirection) : SeekInfo() {
        override fun equals(other: Any?) = other?.javaClass == javaClass && (other as TouchwheelSeek).direction == direction
        override fun hashCode() = direction.hashCode()
    }

    open class ResetSeek : SeekInfo()

    /** Back to the start (the air for a live stream), e.g. when playback is restarted. */
    object IdleSeek : ResetSeek()

    object ToAir : ResetSeek()

    data class ToDirection(override val direction: RewindDirection) : TouchwheelSeek(direction)

    data class ToEvent(override val direction: RewindDirection) : HoldSeek(direction)
}
