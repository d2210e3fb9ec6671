package com.talnemex.libcommonutils.keyboard

import rx.Observable

/**
 * Whether the on-screen keyboard is open. The floating player's window takes no text input, so no keyboard opens
 * over it: this reports it closed.
 */
object KeyboardVisibilityTracker {
    @JvmStatic
    fun observe(): Observable<Boolean> = Observable.just(false)
}
