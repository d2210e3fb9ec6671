package com.talnemex.v3.view

/**
 * Receives the item of a clicked list row.
 */
interface ItemClickListener {
    fun onItemClick(item: Any?)
}
