package com.talnemex.v3.items

import com.talnemex.difflist.WithId

/** An item of a list of choices, with whether it is checked; it is the same list item as [item]. */
data class CheckableItem<T : WithId>(val item: T, val checked: Boolean) : WithId {
    override val id: String get() = item.id
}
