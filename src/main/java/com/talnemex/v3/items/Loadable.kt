package com.talnemex.v3.items

/** A value being loaded: loading, loaded with [value], or failed with [error]. */
data class Loadable<out T>(val value: T? = null, val isLoading: Boolean = false, val error: Throwable? = null) {
    companion object {
        fun <T> loading(): Loadable<T> = Loadable(isLoading = true)

        fun <T> loaded(value: T): Loadable<T> = Loadable(value)

        fun <T> failed(error: Throwable): Loadable<T> = Loadable(error = error)
    }
}
