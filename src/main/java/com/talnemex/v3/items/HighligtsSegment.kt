package com.talnemex.v3.items

import com.talnemex.difflist.WithId

/** A match's highlights, shown as one row of its details. */
data class HighligtsSegment(override val id: String, val highlights: List<MatchHighlightItem>) : WithId
