/*
 * Adapts a lambda into a receiver that registers itself on the local broadcast manager for the
 * given action strings.
 */
package com.talnemex.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

class BroadcastReceiverImpl(val onReceive: (intent: Intent) -> Unit) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent becomes an empty Intent, so the callback never sees null.
        onReceive.invoke(intent ?: Intent())
    }

    fun register(vararg intentFilters: String) {
        val filter = IntentFilter()
        for (intentFilter in intentFilters) {
            filter.addAction(intentFilter)
        }
        TvLocalBroadcastManager.getInstance().registerReceiver(this, filter)
    }
}
