/*
 * Holds a width and height; valid only when both exceed zero.
 */
package com.talnemex.eventbasedplayer.state

data class Size(val width: Int, val height: Int) {
    val isValid: Boolean = width > 0 && height > 0
}
