package com.talnemex.v3.items

import com.talnemex.difflist.WithId

/** A content shown in a list (e.g. the player's related content). */
interface ContentItem : WithId {
    val identity: ContentIdentity
    val title: String?
}

/** A channel with what it shows now: an item of the live player's related channels. */
data class OnAirChannelItem(
    override val id: String,
    override val title: String?,
    val number: Int,
    val logo: Image?,
    val preview: Image?,
    val free: Boolean
) : ContentItem {
    override val identity: ContentIdentity get() = ContentIdentity.channel(id)
}
