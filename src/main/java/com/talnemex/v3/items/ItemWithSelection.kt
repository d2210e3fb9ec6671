package com.talnemex.v3.items

/** A list item with whether it is the one selected (the content playing). */
data class ItemWithSelection<T>(val item: T, val selected: Boolean)
