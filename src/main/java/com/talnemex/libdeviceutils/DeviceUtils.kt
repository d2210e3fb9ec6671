package com.talnemex.libdeviceutils

import android.content.Context
import android.graphics.Point
import android.view.WindowManager

/** Sizes of the device's display in pixels. */
object DeviceUtils {
    /** The whole screen, system bars included. */
    @JvmStatic
    fun getScreenSize(context: Context): Point = Point().also { windowManager(context).defaultDisplay.getRealSize(it) }

    /** The part of the screen an app's window may take, system bars left out. */
    @JvmStatic
    fun getDisplaySize(context: Context): Point = Point().also { windowManager(context).defaultDisplay.getSize(it) }

    private fun windowManager(context: Context) = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
}

fun Context.getScreenSize(): Point = DeviceUtils.getScreenSize(this)
