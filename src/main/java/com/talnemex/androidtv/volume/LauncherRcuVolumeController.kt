/*
 * Tracks whether volume control is enabled and whether an overlay is showing, and after each
 * change pushes one combined flag to the shared setRcuVolumeControlModeEnabled callback.
 */
package com.talnemex.androidtv.volume

class LauncherRcuVolumeController : VolumeEventListener {
    private var overlayVisible: Boolean = false
    private var controlEnabled: Boolean = false

    override fun enableVolumeControl() {
        controlEnabled = true
        updateRcuVolumeMode()
    }

    override fun disableVolumeControl() {
        controlEnabled = false
        updateRcuVolumeMode()
    }

    override fun setOverlayVisible(value: Boolean) {
        overlayVisible = value
        updateRcuVolumeMode()
    }

    /**
     * Never consumes a volume key.
     */
    override fun handleVolumeKey(keyDown: Boolean): Boolean = false

    private fun updateRcuVolumeMode() {
        // Example: control enabled but overlay visible gives false, so the overlay suspends the
        // mode until it is hidden again.
        setRcuVolumeControlModeEnabled(!overlayVisible && controlEnabled)
    }

    companion object {
        private var setRcuVolumeControlModeEnabled: (Boolean) -> Unit = {}
    }
}
