package com.talnemex.v3.entities.stream

import rx.Observable
import rx.Single
import rx.subjects.PublishSubject

/** The content the user picked to play next on the player screen (e.g. from the related list). */
class SelectedContentRepository {
    private val selected = PublishSubject.create<String>()

    fun selectContent(id: String): Single<String> = Single.fromCallable {
        selected.onNext(id)
        id
    }

    fun observeSelectedContent(): Observable<String> = selected
}
