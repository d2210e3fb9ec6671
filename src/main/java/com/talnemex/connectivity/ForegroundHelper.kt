/*
 * Tracks whether the app is in the foreground as an observable stream. The subject is seeded from
 * the switch handler's current state, and a registered callback pushes false or true on each
 * switch, so new subscribers immediately receive the latest value.
 */
package com.talnemex.connectivity

import android.app.Activity
import com.talnemex.utils.lifecycle.ForegroundBackgroundSwitchHandler
import rx.Observable
import rx.subjects.BehaviorSubject

object ForegroundHelper {
    val isInForeground: Boolean get() = !ForegroundBackgroundSwitchHandler.getInstance().isInBackground
    private val isForegroundSubject = BehaviorSubject.create(isInForeground)

    fun observeForegroundState(): Observable<Boolean> = isForegroundSubject

    /**
     * Runs after the subject property is initialized, because object initializers execute in
     * declaration order, so callbacks never reach an uninitialized subject.
     */
    init {
        ForegroundBackgroundSwitchHandler.getInstance().addCallback(ForegroundCallback())
    }

    class ForegroundCallback : ForegroundBackgroundSwitchHandler.AbstractCallback() {
        override fun onBackground() {
            isForegroundSubject.onNext(false)
        }

        override fun onForeground(activity: Activity) {
            isForegroundSubject.onNext(true)
        }
    }
}
