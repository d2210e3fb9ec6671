package com.talnemex.leanback

/** R ids of the arrays (R.array). */
object ArrayResources {
    const val default_colors = R.array.default_colors
    const val default_time_picker_separators = R.array.default_time_picker_separators
}
