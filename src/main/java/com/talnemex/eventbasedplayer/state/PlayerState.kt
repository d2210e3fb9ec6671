package com.talnemex.eventbasedplayer.state

sealed class PlayerState {
    /**
     * Defaults to false, so a plain stop is not reported as an error.
     */
    data class Idle(val causedByError: Boolean = false) : PlayerState()

    object Loading : PlayerState()

    data class Active(val playbackState: PlaybackState) : PlayerState()
}
