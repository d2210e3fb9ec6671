package com.talnemex.libdeviceutils

import android.content.Context
import android.graphics.Point
import android.view.WindowManager

object DisplayUtils {
    /** The full (real) display size, in landscape order, that the player lays its video out in. */
    @JvmStatic
    fun getDisplaySizeForPlayer(context: Context): Point {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val size = Point()
        @Suppress("DEPRECATION")
        windowManager.defaultDisplay.getRealSize(size)
        return if (size.x >= size.y) size else Point(size.y, size.x)
    }

    /** The full (real) display size as the display is turned now. */
    @JvmStatic
    fun getDisplaySize(context: Context): Point {
        val size = Point()
        @Suppress("DEPRECATION")
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getRealSize(size)
        return size
    }
}
