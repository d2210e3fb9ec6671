package com.talnemex.androidtv.guided.holders

import android.widget.EditText
import com.talnemex.kotlin.extensions.view.showKeyboard

/**
 * Runnable that shows keyboard for specified [text]
 */
internal class FocusRequestRunnable(private val text: EditText) : Runnable {
    /**
     * Posted from bind so the keyboard opens after focus is requested.
     */
    override fun run() = text.showKeyboard()
}
