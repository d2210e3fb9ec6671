package com.talnemex.libcommonutils

import android.content.Context
import android.content.Intent
import android.os.Process

/** Restarts the app: its launcher activity in a fresh task, then this process ends. */
object AppRestarter {
    @JvmStatic
    fun restart(context: Context) {
        val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        val component = launchIntent?.component
        if (component != null) {
            context.startActivity(Intent.makeRestartActivityTask(component))
        }
        Process.killProcess(Process.myPid())
    }
}
