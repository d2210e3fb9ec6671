/*
 * Describes playback progress for each kind of stream. Timeshift and VOD allow rewind and pause,
 * and can be copied with a new position. Live has no position: it returns itself unchanged.
 */
package com.talnemex.eventbasedplayer.state

import kotlin.math.abs

sealed class PlayerProgress {
    abstract val rewindAndPauseAllowed: Boolean

    abstract fun copyWithPosition(position: Int): PlayerProgress

    data class Timeshift(
        val offset: Int,
        val maxOffset: Int,
        val bufferedMs: Int
    ) : PlayerProgress() {
        override val rewindAndPauseAllowed: Boolean
            get() = true

        /**
         * A negative position is stored as its magnitude, so -5000 gives an offset of 5000.
         */
        override fun copyWithPosition(position: Int): PlayerProgress =
            copy(offset = abs(position))
    }

    data class Vod(
        val positionMs: Int,
        val durationMs: Int,
        val bufferedMs: Int
    ) : PlayerProgress() {
        override val rewindAndPauseAllowed: Boolean
            get() = true

        override fun copyWithPosition(position: Int): PlayerProgress =
            copy(positionMs = abs(position))
    }

    object Live : PlayerProgress() {
        override val rewindAndPauseAllowed: Boolean = false

        override fun copyWithPosition(position: Int): PlayerProgress = this
    }
}
