package com.talnemex.v3.entities

import com.talnemex.v3.items.ContentIdentity
import rx.Completable
import rx.Observable
import rx.subjects.BehaviorSubject

/**
 * The favourite ids of one kind of content, the newest first: loaded from the server on the first observation
 * (again after a failed load, which shows as none, as for a signed-out user), then kept as they are added and
 * removed here.
 */
open class FavoritesManager(private val type: ContentIdentity.Type) {
    private val ids = BehaviorSubject.create<List<String>>()

    fun observeFavoriteIds(): Observable<List<String>> = Observable.defer {
        if (ids.hasValue()) ids
        else FavoritesRepository.getIds(type).toObservable().switchMap { ids.onNext(it); ids }
            .onErrorReturn { emptyList() }
    }

    fun observeFavoriteStatusById(id: String): Observable<Boolean> =
        observeFavoriteIds().map { id in it }.distinctUntilChanged()

    fun addToFavorites(id: String): Completable =
        FavoritesRepository.add(ContentIdentity(id, type))
            .doOnCompleted { ids.value?.let { ids.onNext(listOf(id) + (it - id)) } }

    fun removeFromFavorites(id: String): Completable =
        FavoritesRepository.remove(ContentIdentity(id, type))
            .doOnCompleted { ids.value?.let { ids.onNext(it - id) } }
}

object ChannelsFavoritesManager : FavoritesManager(ContentIdentity.Type.CHANNEL)

object MoviesFavoritesManager : FavoritesManager(ContentIdentity.Type.MOVIE)
