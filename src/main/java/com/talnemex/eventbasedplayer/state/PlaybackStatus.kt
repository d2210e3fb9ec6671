package com.talnemex.eventbasedplayer.state

/** The player's coarse status. */
enum class PlaybackStatus {
    IDLE,
    LOADING,
    PLAYING,
    PAUSED,
    COMPLETED,
    ERROR
}
