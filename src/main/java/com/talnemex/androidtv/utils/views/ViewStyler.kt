package com.talnemex.androidtv.utils.views

import android.widget.TextView

/**
 * Gives the texts that move between the channel details and description screens one style, so the
 * shared-element transition does not jump: no font padding and no ellipsis.
 */
object ViewStyler {
    @JvmStatic
    fun applyStyle(view: TextView) {
        view.includeFontPadding = false
        view.ellipsize = null
        view.setLineSpacing(0f, 1f)
    }

}
