package com.talnemex.v3.contract

import com.talnemex.v3.items.ContentIdentity

/**
 * What a list of content tells its presenter: the list reached its end, an item was picked. Each
 * pair of names is one call; a listener overrides the name it knows.
 */
interface ContentListener {
    fun loadMore() = onEndReached()

    fun onEndReached() {}

    fun onItemClick(content: ContentIdentity) = onContentClick(content)

    fun onContentClick(content: ContentIdentity) {}
}
