package com.talnemex.features.player.related

import com.talnemex.difflist.WithId
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.WithContentIdentity

/** An item of a related-content row with its [position] in the row; [identity] is the content it opens (a bare id is a channel). */
data class RelatedItemWrapper<T : Any>(val item: T, val position: Int) {
    val identity: ContentIdentity
        get() = (item as? WithContentIdentity)?.identity ?: ContentIdentity.channel((item as WithId).id)
}
