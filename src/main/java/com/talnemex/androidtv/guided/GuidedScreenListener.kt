package com.talnemex.androidtv.guided

/**
 * Told by a guided screen when its shared-element transition must wait for the screen's image and
 * when it may start.
 */
interface GuidedScreenListener {
    fun postponeTransition()
    fun startPostponedTransition()
}
