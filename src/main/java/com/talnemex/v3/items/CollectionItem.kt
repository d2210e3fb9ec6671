package com.talnemex.v3.items

/** A row of match cards of a collection; confirming it opens the collection [info]. */
data class CollectionItem(
    override val id: String,
    override val name: String?,
    override val items: List<Any>,
    val info: ShortCollectionItem,
    override val hasMore: Boolean = false
) : SegmentItem
