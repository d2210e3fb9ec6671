package com.talnemex.v3.items

/** The row of promo banners of a page. */
data class BannerSection(
    override val items: List<ShortBannerItem>,
    override val id: String = "banners",
    override val name: String? = null
) : SegmentItem {
    override val hasMore: Boolean get() = false
}
