package com.talnemex.v3.entities.utils

import rx.Observable
import rx.subjects.PublishSubject

/** Tells the screens that the user's content state changed (e.g. watch progress after playback). */
object ContentUpdatesNotifier {
    private val changes = PublishSubject.create<Unit>()

    @JvmStatic
    fun notifyChanged() = changes.onNext(Unit)

    @JvmStatic
    fun observeChanges(): Observable<Unit> = changes
}
