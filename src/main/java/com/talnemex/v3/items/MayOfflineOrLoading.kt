package com.talnemex.v3.items

/** A screen's content, or that it is still loading, or that it can't be had offline. */
sealed class MayOfflineOrLoading<T> {
    class Loading<T> : MayOfflineOrLoading<T>()

    class Offline<T> : MayOfflineOrLoading<T>()

    data class Content<T>(val content: T) : MayOfflineOrLoading<T>()

    companion object {
        fun <T> loading(): MayOfflineOrLoading<T> = Loading()

        fun <T> content(content: T): MayOfflineOrLoading<T> = Content(content)
    }
}
