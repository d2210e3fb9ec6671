package com.talnemex.v3.items

/** A row of the user's own content (favourites, continue watching, ...); [info] is the profile or product it is for. */
data class ShortSegmentItem(
    override val id: String,
    override val name: String?,
    override val items: List<Any>,
    val type: Type,
    val info: String? = null,
    override val hasMore: Boolean = false
) : SegmentItem {
    enum class Type {
        FAVORITE_CHANNELS,
        FAVORITE_MOVIES,
        CONTINUE_WATCHING,
        USER_RECOMMENDATIONS
    }
}
