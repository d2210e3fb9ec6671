package com.talnemex.utils

/** The app's local broadcasts (in-process intents between screens). */
object LocalBroadcastHelper {
    @JvmStatic
    fun getInstance(): TvLocalBroadcastManager = TvLocalBroadcastManager.getInstance()
}
