package com.talnemex.libhud

import android.os.Handler
import android.os.Looper

/** Controls the launcher's HUD from anywhere in the app. */
object HudController {
    /** Closes the HUD if it is shown; its window is removed on the main thread. */
    fun close() {
        if (Looper.myLooper() == Looper.getMainLooper()) HudManager.hide()
        else Handler(Looper.getMainLooper()).post { HudManager.hide() }
    }
}
