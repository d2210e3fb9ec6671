/*
 * Process-wide sign-out signal: sendEvent pushes a payload-free item through a PublishSubject,
 * reaching only current subscribers of observe.
 */
package com.talnemex.v3.entities.utils

import rx.Observable
import rx.subjects.PublishSubject

object SignedOutEvent{
    private val subject: PublishSubject<Any> = PublishSubject.create()

    fun observe(): Observable<Any> {
        return subject
    }

    fun sendEvent(){
        subject.onNext(Object())
    }
}
