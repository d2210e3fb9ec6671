package com.talnemex.v3.items

import com.talnemex.difflist.WithId

/** The last card of a segment row, opening the segment's full list. */
class SegmentMoreItem(segmentId: String, val action: Action) : WithId {
    override val id: String = "more:$segmentId"

    fun interface Action {
        fun perform()
    }

    override fun equals(other: Any?) = other is SegmentMoreItem && other.id == id

    override fun hashCode() = id.hashCode()
}
