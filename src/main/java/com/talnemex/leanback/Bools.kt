package com.talnemex.leanback

/** R ids of the booleans (R.bool). */
object Bools {
    const val is_launcher = R.bool.is_launcher
    const val search_by_date_enabled = R.bool.search_by_date_enabled
    const val show_genre_instead_release_date = R.bool.show_genre_instead_release_date
}
