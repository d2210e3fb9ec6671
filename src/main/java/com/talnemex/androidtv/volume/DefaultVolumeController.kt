package com.talnemex.androidtv.volume

import android.content.Context
import android.media.AudioManager
import com.talnemex.app.TvApplication

/** Changes the music stream's volume with the system's volume UI. */
class DefaultVolumeController : VolumeEventListener {
    private var controlEnabled = false
    private var overlayVisible = false

    private val audioManager: AudioManager?
        get() = TvApplication.appContext?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager

    override fun enableVolumeControl() {
        controlEnabled = true
    }

    override fun disableVolumeControl() {
        controlEnabled = false
    }

    override fun setOverlayVisible(value: Boolean) {
        overlayVisible = value
    }

    /** [keyDown] true raises, false lowers the volume; only while enabled and no overlay is shown. */
    override fun handleVolumeKey(keyDown: Boolean): Boolean {
        if (!controlEnabled || overlayVisible) return false
        val manager = audioManager ?: return false
        manager.adjustStreamVolume(
            AudioManager.STREAM_MUSIC,
            if (keyDown) AudioManager.ADJUST_RAISE else AudioManager.ADJUST_LOWER,
            AudioManager.FLAG_SHOW_UI
        )
        return true
    }
}
