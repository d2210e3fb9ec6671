package com.talnemex.v3.items

/** A list screen's state: loading, offline, or its data. */
sealed class ListState<out T> {
    object Loading : ListState<Nothing>()

    object Offline : ListState<Nothing>()

    data class Data<T>(val data: T) : ListState<T>()
}
