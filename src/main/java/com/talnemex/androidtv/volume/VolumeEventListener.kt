package com.talnemex.androidtv.volume

/** Handles the remote's volume keys on the player screen. */
interface VolumeEventListener {
    fun enableVolumeControl()
    fun disableVolumeControl()

    /** While an overlay (controls, dialogs) is shown, the keys are left to it. */
    fun setOverlayVisible(value: Boolean)

    /** True when the key was consumed. */
    fun handleVolumeKey(keyDown: Boolean): Boolean

    // the player screen's calls

    fun start() = enableVolumeControl()

    fun stop() = disableVolumeControl()

    fun setBlocked(blocked: Boolean) = setOverlayVisible(blocked)

    /** Volume up ([up]) or down. */
    fun changeVolume(up: Boolean) {
        handleVolumeKey(up)
    }
}
