package com.talnemex.utils

import android.content.Intent

/**
 * Sends app broadcasts through the ordered local manager that Navigator and the pages listen on.
 */
class BroadcastSender private constructor() {
    fun send(intent: Intent) = LocalBroadcastUtils.getManager().sendBroadcast(intent)

    companion object {
        private val instance = BroadcastSender()

        @JvmStatic
        fun getInstance() = instance
    }
}
