package com.talnemex.v3.contract

import com.talnemex.v3.items.ContentIdentity

/** What a content list tells its presenter. */
interface ContentListener {
    /** The list was scrolled to its end. */
    fun loadMore()

    fun onItemClick(content: ContentIdentity)
}
