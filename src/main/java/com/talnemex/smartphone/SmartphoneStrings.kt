package com.talnemex.smartphone

/** R ids of the phone app strings (R.string). */
object SmartphoneStrings {
    const val app_will_be_restarted = R.string.app_will_be_restarted
    const val channels = R.string.channels
    const val language = R.string.language
    const val lock_screen = R.string.lock_screen
    const val overlay_all_windows = R.string.overlay_all_windows
    const val quality = R.string.quality
    const val sleep_timer = R.string.sleep_timer
    const val subtitles = R.string.subtitles
}
