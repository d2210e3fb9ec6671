/*
 * Wraps a BaseVodInfo as a header row whose WithId id is copied from info.id.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.WithId

data class SeriesDetailsHeaderItem(val info: BaseVodInfo) : WithId {
    override val id = info.id
}
