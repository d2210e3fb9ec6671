package com.talnemex.v3.items

/** An item of a choice list with whether it is the chosen one. */
data class SelectableItem<T>(val item: T, val isChecked: Boolean)
