package com.talnemex.difflist

import com.talnemex.v3.items.ContentIdentity
import java.io.Serializable

/** A piece of content known only by its identity, as the player or a link names it. */
data class IdentifiableItem(val identity: ContentIdentity) : WithIdAndSlug, Serializable {
    override val id: String get() = identity.id
    override val slug: String? get() = null

    companion object {
        @JvmStatic fun create(identity: ContentIdentity) = IdentifiableItem(identity)
    }
}

/** A list item reduced to its id and slug, enough to open its page. */
data class DiffListItem(override val id: String, override val slug: String? = null) : WithIdAndSlug, Serializable {
    companion object {
        @JvmStatic fun from(item: WithId) = DiffListItem(item.id, (item as? WithIdAndSlug)?.slug)
    }
}
