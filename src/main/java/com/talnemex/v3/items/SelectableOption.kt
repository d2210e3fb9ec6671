/*
 * Bundles the choices, the current pick (null if none) and a callback for new picks.
 */
package com.talnemex.v3.items

data class SelectableOption<T>(
        val selected: T? = null,
        val options: List<T>,
        val change: (T) -> Unit
)
