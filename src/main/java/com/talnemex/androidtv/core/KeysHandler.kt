package com.talnemex.androidtv.core

import android.view.KeyEvent

/** Gets the key events no view of the activity consumed; true when it handled the event. */
interface KeysHandler {
    fun dispatchKeyEvent(event: KeyEvent): Boolean
}

typealias KeyEventsDispatcher = KeysHandler
