package com.talnemex.libmediaplayercommon.base.player

import android.content.pm.PackageManager
import com.talnemex.app.TvApplication

/** The device's DVB (broadcast tuner) side; set-top boxes with a tuner send some remote keys by scan code only. */
class DvbManager private constructor() {
    /** Whether the device has a live-TV tuner. */
    val isEnabled: Boolean
        get() = TvApplication.getInstance()?.packageManager?.hasSystemFeature(PackageManager.FEATURE_LIVE_TV) == true

    companion object {
        private val shared by lazy { DvbManager() }

        @JvmStatic
        fun getInstance(): DvbManager = shared
    }
}
