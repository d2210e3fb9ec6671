package com.talnemex.leanback

/** R ids of the drawables (R.drawable). */
object DrawableRes {
    const val bookmark = R.drawable.bookmark
    const val bookmark_full = R.drawable.bookmark_full
    const val favorites = R.drawable.favorites
    const val favorites_full = R.drawable.favorites_full
    const val ic_catchup = R.drawable.ic_catchup
    const val ic_vote_down = R.drawable.ic_vote_down
    const val ic_vote_down_on = R.drawable.ic_vote_down_on
    const val ic_vote_up = R.drawable.ic_vote_up
    const val ic_vote_up_on = R.drawable.ic_vote_up_on
    const val orb_background_no_focus = R.drawable.orb_background_no_focus
    const val recording_orb_background = R.drawable.recording_orb_background
}
