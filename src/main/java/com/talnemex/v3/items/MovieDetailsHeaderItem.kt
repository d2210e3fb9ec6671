package com.talnemex.v3.items

import com.talnemex.difflist.WithId

/** The head of a movie's details: its name and whether it is bookmarked (null if unknown); id comes from info. */
data class MovieDetailsHeaderItem(val info: BaseVodInfo, val favorite: Boolean?) : WithId {
    override val id = info.id

    constructor(item: MovieDetailsStubItem) : this(item.info, item.favorite)
}
