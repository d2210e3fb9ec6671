package com.talnemex.eventbasedplayer.state

/** What the player is doing, with its position where it has one. */
sealed class PlaybackState {
    /** True when the user may pause, seek and rewind it (not for a live stream without timeshift). */
    abstract val isControllable: Boolean

    /** The same state moved to [positionMs]; states without a position stay as they are. */
    abstract fun withPosition(positionMs: Int): PlaybackState

    /** What the offline player's controls show of it: its progress, pause, scale, video size and subtitle text. */
    open val progress: PlayerProgress? get() = null
    open val paused: Boolean get() = false
    open val scaleType: PlayerScaleType? get() = null
    open val canSwitchScaleTo: PlayerScaleType? get() = null
    open val videoSize: Size? get() = null
    open val tracksInfo: TracksInfo? get() = null
    open val timedText: String? get() = null

    object Idle : PlaybackState() {
        override val isControllable = false
        override fun withPosition(positionMs: Int): PlaybackState = this
    }

    object Buffering : PlaybackState() {
        override val isControllable = false
        override fun withPosition(positionMs: Int): PlaybackState = this
    }

    /** A media is open: playing or paused at [positionMs] of [durationMs] (0 for a live stream). */
    sealed class Playing : PlaybackState() {
        abstract val positionMs: Int
        abstract val durationMs: Int
        abstract val isLive: Boolean

        /** The position the player reports, as saved for watch progress. */
        val playerTimeMs: Int get() = positionMs

        override val isControllable: Boolean get() = !isLive && durationMs > 0

        abstract val bufferedMs: Int
        abstract val scale: PlayerScaleWithSwitch?
        override val progress: PlayerProgress get() = if (isLive) PlayerProgress.Live else PlayerProgress.Vod(positionMs, durationMs, bufferedMs)
        override val scaleType: PlayerScaleType? get() = scale?.currentScale
        override val canSwitchScaleTo: PlayerScaleType? get() = scale?.canSwitchTo
    }

    data class PlayingState(
        override val positionMs: Int,
        override val durationMs: Int,
        override val isLive: Boolean = false,
        override val bufferedMs: Int = 0,
        override val scale: PlayerScaleWithSwitch? = null,
        override val videoSize: Size? = null,
        override val timedText: String? = null
    ) : Playing() {
        override fun withPosition(positionMs: Int): PlaybackState = copy(positionMs = positionMs)
    }

    data class PausedState(
        override val positionMs: Int,
        override val durationMs: Int,
        override val isLive: Boolean = false,
        override val bufferedMs: Int = 0,
        override val scale: PlayerScaleWithSwitch? = null,
        override val videoSize: Size? = null,
        override val timedText: String? = null
    ) : Playing() {
        override fun withPosition(positionMs: Int): PlaybackState = copy(positionMs = positionMs)
        override val paused: Boolean get() = true
    }
}
