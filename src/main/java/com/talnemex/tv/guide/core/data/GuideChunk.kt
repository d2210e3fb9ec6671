package com.talnemex.tv.guide.core.data

/** The guide's items loaded for one channel over [range]. */
data class GuideChunk<T>(val range: TimeRange, val items: List<T>)
