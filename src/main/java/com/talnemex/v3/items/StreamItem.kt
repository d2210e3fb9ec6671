package com.talnemex.v3.items

/** A content's stream as the player takes it. */
data class StreamItem(
    val url: String,
    val startPosition: Long = 0,
    val isExternal: Boolean = false
)
