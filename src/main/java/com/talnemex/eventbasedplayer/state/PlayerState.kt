package com.talnemex.eventbasedplayer.state

sealed class PlayerState {
    /** The tracks of the open stream; null unless a player is active. */
    val tracksInfo: TracksInfo?
        get() = (this as? Active)?.status?.let { TracksInfo(it.bandwidths, it.audioLanguages, it.subtitles) }

    /** True while an active player stalls to buffer: the connection does not keep up with the stream. */
    val isLowConnection: Boolean
        get() = (this as? Active)?.status?.playback is PlaybackState.Buffering

    /**
     * Defaults to false, so a plain stop is not reported as an error.
     */
    data class Idle(val causedByError: Boolean = false) : PlayerState()

    object Loading : PlayerState()

    data class Active(val status: PlayerStatus) : PlayerState() {
        val playbackState: PlaybackState get() = status.playback
    }
}

/**
 * An open player: its [playback] state, whether it is playing, the scale it shows the video with
 * and the qualities and languages it offers.
 */
data class PlayerStatus(
    val playback: PlaybackState,
    val isPlaying: Boolean,
    val scaleType: PlayerScaleWithSwitch? = null,
    val bandwidths: List<Bandwidth> = emptyList(),
    val audioLanguages: List<PlayerLanguage> = emptyList(),
    val subtitles: List<PlayerLanguage> = emptyList()
)
