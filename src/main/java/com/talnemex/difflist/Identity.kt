package com.talnemex.difflist

import java.io.Serializable

/** An item with a stable id; lists tell items apart by it. */
interface WithId {
    val id: String
}

/** An item with an id and the slug used in links. */
interface WithIdAndSlug : WithId {
    val slug: String?
}

/** A list item compared by id (same item) and by equals (same content). */
interface Diffable : WithId

/** The items of a list and whether more can be loaded after them. */
data class DiffListData<out T>(val items: List<T>, val hasMore: Boolean = false) : Serializable {
    val pagingState: Boolean
        get() = hasMore
}
