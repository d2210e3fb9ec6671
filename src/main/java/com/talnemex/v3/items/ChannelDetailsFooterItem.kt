/*
 * Wraps a ChannelDetailsInfoItem so the list entry reuses its id.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.WithId

data class ChannelDetailsFooterItem(val item: ChannelDetailsInfoItem) : WithId {
    override val id: String = item.id
}
