package com.talnemex.utils

import android.os.Handler
import android.os.Looper

/**
 * Hands the current text to [onText] once no edit has come for [delayMs]; each edit restarts the
 * wait.
 */
class DebounceTextChangeListener(
    private val textProvider: () -> String,
    private val delayMs: Long = DEFAULT_DELAY_MS,
    private val onText: (String) -> Unit
) {
    private val handler = Handler(Looper.getMainLooper())
    private val fire = Runnable { onText(textProvider()) }

    fun onTextChanged() {
        handler.removeCallbacks(fire)
        handler.postDelayed(fire, delayMs)
    }

    /** Drops a pending call. */
    fun dispose() {
        handler.removeCallbacks(fire)
    }

    companion object {
        const val DEFAULT_DELAY_MS = 1000L
    }
}
