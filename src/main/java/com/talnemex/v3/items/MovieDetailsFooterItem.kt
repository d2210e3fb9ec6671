package com.talnemex.v3.items

import com.talnemex.difflist.WithId

/** The rest of a movie's details (trailer, description, credits); id comes from info, as the header's. */
data class MovieDetailsFooterItem(val info: BaseVodInfo) : WithId {
    override val id = info.id
}
