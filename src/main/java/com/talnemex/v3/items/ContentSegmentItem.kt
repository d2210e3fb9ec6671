package com.talnemex.v3.items

/** A row of a collection's cards on a blocks page; [info] is the collection it shows. */
data class ContentSegmentItem(
    override val id: String,
    override val name: String?,
    override val items: List<Any>,
    val info: ShortCollectionItem,
    override val hasMore: Boolean = false
) : SegmentItem
