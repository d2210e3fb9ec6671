/*
 * Pairs channel info with a nullable favorite flag, reusing the info's id as its own.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.WithId

data class ChannelDetailsHeaderItem(
    val info: ChannelDetailsInfoItem,
    val favorite: Boolean?
) : WithId {
    override val id: String = info.id

    /**
     * Copies info and favorite unchanged from full details.
     */
    constructor(item: ChannelDetailsItem) : this(item.info, item.favorite)
    constructor(item: ChannelDetailsStubItem) : this(item.info, item.favorite)
}
