package com.talnemex.leanback

/** R ids of the integers (R.integer). */
object IntegerRes {
    const val description_vod_max_lines = R.integer.description_vod_max_lines
}
