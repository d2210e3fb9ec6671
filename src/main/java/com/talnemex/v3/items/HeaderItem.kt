package com.talnemex.v3.items

import com.talnemex.difflist.WithId

/**
 * The header row of a list or grid, wrapping what it shows ([CollectionTitle], [EmptyHeaderItem],
 * a text, ...); adapters pick its holder by the class of [data]. A static header doesn't scroll away
 * with the list.
 */
data class HeaderItem<T : Any>(val item: T, val isStaticHeader: Boolean = false) : WithId {
    val data: T get() = item

    /** The phone's section title: a header made of a text. */
    val text: String? get() = item as? String

    override val id: String get() = "header:" + (text ?: item.javaClass.name)
}

/** A plain title. */
data class CollectionTitle(val title: String) : WithId {
    override val id: String get() = "title:$title"
}

/** A title with an optional subtitle under it. */
data class TitleWithSubtitleHeaderItem(val title: String, val subtitle: String?) : WithId {
    override val id: String get() = "title:$title"
}

/** A header that only keeps the room of a title. */
object EmptyHeaderItem

/** A header that keeps the room of a small title. */
object EmptySmallHeaderItem

/** The header of the promo products page. */
object PromoHeaderItem

/** The header row inside a grid. */
object GridHeaderItem

/** The row that shows that more items are loading. */
object LoadingItem

/** The row shown in place of an empty list. */
object EmptyStateItem
