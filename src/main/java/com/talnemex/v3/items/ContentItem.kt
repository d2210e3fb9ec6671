package com.talnemex.v3.items

/** A row of content related to one piece of content; confirming it opens [info]. */
data class ContentItem(
    override val id: String,
    override val name: String?,
    override val items: List<Any>,
    val info: ContentIdentity,
    override val hasMore: Boolean = false
) : SegmentItem
