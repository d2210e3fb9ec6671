package com.talnemex.v3.entities.stream

import rx.Completable
import rx.Observable
import rx.subjects.PublishSubject

/** The ids of entities that changed or were picked, for the screens that show them. */
class EntitiesStream {
    private val ids = PublishSubject.create<String>()

    fun update(id: String): Completable = Completable.fromAction { ids.onNext(id) }

    fun observe(): Observable<String> = ids.asObservable()
}
