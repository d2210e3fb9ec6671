package com.talnemex.v3.items

import rx.Observable
import rx.Single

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

/** Loading first, then the content, or Offline when it fails to load. */
fun <T> Single<T>.toMayOfflineOrLoading(): Observable<MayOfflineOrLoading<T>> =
    toObservable().map<MayOfflineOrLoading<T>> { MayOfflineOrLoading.content(it) }
        .onErrorReturn { MayOfflineOrLoading.Offline() }
        .startWith(MayOfflineOrLoading.loading<T>())
