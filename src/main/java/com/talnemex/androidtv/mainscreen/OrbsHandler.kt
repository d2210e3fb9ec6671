package com.talnemex.androidtv.mainscreen

/**
 * The host of the main screen's orbs (MainScreenActivity). A page tells it whether its list stands at
 * its top, so the orbs may take the place above the content; [callback] becomes the menu orb's action.
 */
interface OrbsHandler {
    fun showWhenReady(expanded: Boolean, callback: () -> Unit)

    // the pages' calls

    fun handleContentPlace(canHandle: Boolean, callback: () -> Unit = {}) = showWhenReady(canHandle, callback)

    fun onCanHandleChanged(canHandle: Boolean) = showWhenReady(canHandle) {}

    fun updateOrbs(canHandle: Boolean) = showWhenReady(canHandle) {}

    fun changeOrbsVisibility(canHandle: Boolean) = showWhenReady(canHandle) {}
}
