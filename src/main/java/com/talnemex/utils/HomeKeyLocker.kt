package com.talnemex.utils

import android.app.Activity
import android.graphics.PixelFormat
import android.os.Build
import android.provider.Settings
import android.view.View
import android.view.WindowManager

/**
 * Locks the screen while the player is locked: a window over everything that takes every touch, at the player's
 * brightness, until unlock. It needs the permission to draw over other apps.
 */
class HomeKeyLocker {
    private var lockView: View? = null

    fun lock(activity: Activity, brightness: Float) {
        if (lockView != null) return
        val view = View(activity).apply { setOnTouchListener { _, _ -> true } }
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
            PixelFormat.TRANSPARENT
        ).apply { screenBrightness = brightness }
        activity.windowManager.addView(view, params)
        lockView = view
    }

    fun unlock() {
        lockView?.let { (it.context.getSystemService(Activity.WINDOW_SERVICE) as WindowManager).removeView(it) }
        lockView = null
    }

    companion object {
        @JvmStatic
        fun hardwareKeysLockFullySupported(activity: Activity): Boolean =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Settings.canDrawOverlays(activity)
    }
}
