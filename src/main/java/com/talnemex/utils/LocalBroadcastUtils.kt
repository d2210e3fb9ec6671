package com.talnemex.utils

import com.talnemex.app.TvApplication

/**
 * The app's local broadcast channel (the ordered manager the application hands out).
 */
object LocalBroadcastUtils {
    @JvmStatic
    fun getManager(): TvLocalBroadcastManager = TvOrderedLocalBroadcastManager.getInstance(TvApplication.getInstance())
}
