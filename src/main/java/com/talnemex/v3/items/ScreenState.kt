package com.talnemex.v3.items

/** A screen's content together with whether it is loading, shown or failed. */
data class ScreenState<T>(val status: ScreenStatus, val content: T? = null) {
    val data: T? get() = content
}
