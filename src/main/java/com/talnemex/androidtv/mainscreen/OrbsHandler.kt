package com.talnemex.androidtv.mainscreen

/**
 * The host of the main screen's orbs (MainScreenActivity). A page tells it whether its list stands at
 * its top, so the orbs may take the place above the content; [callback] becomes the menu orb's action. A page that
 * hands no action leaves the menu orb hidden.
 */
interface OrbsHandler {
    fun showWhenReady(expanded: Boolean, callback: (() -> Unit)?)

    // the pages' calls

    fun handleContentPlace(canHandle: Boolean, callback: (() -> Unit)? = null) = showWhenReady(canHandle, callback)

    fun onCanHandleChanged(canHandle: Boolean) = showWhenReady(canHandle, null)

    fun updateOrbs(canHandle: Boolean) = showWhenReady(canHandle, null)

    fun changeOrbsVisibility(canHandle: Boolean) = showWhenReady(canHandle, null)
}
