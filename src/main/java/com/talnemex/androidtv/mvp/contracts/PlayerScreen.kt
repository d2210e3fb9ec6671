package com.talnemex.androidtv.mvp.contracts

/** What the player screen is opened with; id is the content's id where it has one. */
interface PlayerContentArgs {
    val id: String?
}

interface PlayerScreen {
    /** What the player shows over the video. */
    enum class ControlsMode {
        HIDDEN,
        CONTENT_LABEL_ONLY,
        PLAYBACK,
        BANDWIDTH_SELECTION,
        AUDIO_LANGUAGE_SELECTION,
        SUBTITLES_LANGUAGE_SELECTION
    }
}
