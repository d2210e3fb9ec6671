package com.talnemex.v3.items

/** What a screen part shows: its loaded content, a loading indicator, or the offline label. */
sealed class ContentState<out T> {
    object Loading : ContentState<Nothing>()
    object Offline : ContentState<Nothing>()
    data class Loaded<out T>(val data: T) : ContentState<T>()
}
