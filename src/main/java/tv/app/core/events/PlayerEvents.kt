package tv.app.core.events

import rx.Observable
import rx.subjects.PublishSubject

/** Requests to the player from outside the screen (e.g. the launcher's play button). */
object PlayerEvents {
    private val playRequests = PublishSubject.create<Unit>()

    fun requestPlay() = playRequests.onNext(Unit)

    fun observeExternalPlayRequests(): Observable<Unit>? = playRequests
}
