/*
 * Keeps at most one overlay view, tracked in hudView. show adds it to the window manager and
 * records it, and hide removes it and clears the field, so isVisible reports whether the view is
 * up. HudController.close calls hide on the main thread.
 */
package com.talnemex.libhud

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.talnemex.app.TvApplication

/**
 * The launcher's floating HUD: a small view over whatever runs, naming the app; a click closes it.
 * Without the permission to draw over other apps it is not shown.
 */
object HudManager {
    /**
     * Non-null exactly while the view is added to the window manager; it also guards against a
     * second show.
     */
    private var hudView: View? = null

    fun isVisible(): Boolean = hudView != null

    fun show() {
        val context = TvApplication.instance
        // A second show while one is up returns early, so the window manager never gets two views.
        // Below API 23 no overlay check is made.
        if (hudView != null || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context))) return
        val view = TextView(context).apply {
            text = context.applicationInfo.loadLabel(context.packageManager)
            setOnClickListener { hide() }
        }
        @Suppress("DEPRECATION")
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_PHONE
        // FLAG_NOT_TOUCH_MODAL lets touches outside the small view pass to the windows below.
        val params = WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
            type, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT).apply { gravity = Gravity.TOP or Gravity.END }
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).addView(view, params)
        hudView = view
    }

    fun hide() {
        // The field is cleared after removal, so a later show adds a fresh view. hide with nothing
        // shown does nothing.
        hudView?.let { (TvApplication.instance.getSystemService(Context.WINDOW_SERVICE) as WindowManager).removeView(it) }
        hudView = null
    }
}
