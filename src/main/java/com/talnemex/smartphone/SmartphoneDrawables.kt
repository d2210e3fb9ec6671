package com.talnemex.smartphone

/** R ids of the phone app drawables (R.drawable). */
object SmartphoneDrawables {
    const val ic_action_hud = R.drawable.ic_action_hud
    const val ic_language = R.drawable.ic_language
    const val ic_lock_outline_white_24dp = R.drawable.ic_lock_outline_white_24dp
    const val ic_player_settings = R.drawable.ic_player_settings
    const val ic_subtitles = R.drawable.ic_subtitles
    const val ic_timer = R.drawable.ic_timer
}
