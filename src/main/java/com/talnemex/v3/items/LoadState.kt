package com.talnemex.v3.items

/** The state of a screen's load; without a connection it is [Offline] and shows no stale data. */
sealed class LoadState<out T> {
    object Loading : LoadState<Nothing>()
    object Offline : LoadState<Nothing>()
    data class Success<out T>(val data: T) : LoadState<T>()

    companion object {
        fun <T> loading(): LoadState<T> = Loading
        fun <T> loaded(data: T): LoadState<T> = Success(data)
        fun <T> empty(): LoadState<T> = Offline
    }
}
