package com.talnemex.v3.items

import com.talnemex.difflist.WithId

/** A titled row of content; [hasMore] adds a "more" card that opens the whole list. */
interface SegmentItem : WithId {
    val name: String?
    val items: List<Any>
    val hasMore: Boolean
}
