/*
 * Fades a name in on a text view, then fades it out and hides the view three seconds after show is
 * called.
 */
package com.talnemex.androidtv.holders

import android.widget.TextView
import com.talnemex.kotlin.extensions.view.setVisible

/** Greets the user by name over the main screen for a few seconds. */
class WelcomeHolder(private val view: TextView) {
    private val hide = Runnable {
        view.animate().alpha(0f).withEndAction { view.setVisible(false) }
    }

    init {
        view.setVisible(false)
    }

    fun show(name: String) {
        // Removing the pending hide first means a second show restarts the three-second timer
        // instead of hiding early.
        view.removeCallbacks(hide)
        view.text = name
        view.alpha = 0f
        view.setVisible(true)
        view.animate().alpha(1f)
        view.postDelayed(hide, SHOW_DURATION_MS)
    }

    private companion object {
        const val SHOW_DURATION_MS = 3000L
    }
}
