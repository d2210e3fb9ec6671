/*
 * Handles a broadcast by logging it and, only when ChannelsContractManager reports support,
 * starting channel initialization.
 */
package com.talnemex.leanback.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.talnemex.recommendations.ChannelsContractManager
import com.talnemex.utils.Log

class InitializeChannelsReceiver : BroadcastReceiver() {

    override fun onReceive(
        context: Context,
        intent: Intent
    ) {
        Log.log(this, "onReceive() called")
        // On unsupported devices the broadcast is only logged.
        if (ChannelsContractManager.isSupported) {
            Log.log(this, "starting service")
            ChannelsContractManager.startInit()
        }
    }
}
