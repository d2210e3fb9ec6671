/*
 * Broadcasts a watch-completed signal with no data: sendEvent emits a fresh Object through a
 * PublishSubject, so subscribers attached later miss earlier emissions.
 */
package com.talnemex.v3.entities.utils

import rx.Observable
import rx.subjects.PublishSubject

public object WatchCompletedEvent {
    private val subject: PublishSubject<Any> = PublishSubject.create()
    fun observe(): Observable<Any> {
        return subject
    }

    fun sendEvent() {
        subject.onNext(Object())
    }
}
