package com.talnemex.v3.items

import com.talnemex.difflist.Diffable
import com.talnemex.difflist.WithId

/** An item of a picker row (a day, a season, ...) and whether it is the picked one. */
data class SelectableItem<T>(val item: T, val isSelected: Boolean = false) : Diffable {
    override val id: String get() = (item as? WithId)?.id ?: item.toString()
}
