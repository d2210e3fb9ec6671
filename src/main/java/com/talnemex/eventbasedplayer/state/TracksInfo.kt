package com.talnemex.eventbasedplayer.state

/** The tracks of the open stream: its qualities and its audio and subtitle languages. */
data class TracksInfo(
    val qualities: List<PlayerBandwidth>,
    val audioLanguages: List<PlayerLanguage>,
    val subtitleLanguages: List<PlayerLanguage>
) {
    /** True when the quality that plays carries no video. */
    val isAudioOnly: Boolean
        get() = qualities.firstOrNull { it.active }?.isAudioOnly == true
}
