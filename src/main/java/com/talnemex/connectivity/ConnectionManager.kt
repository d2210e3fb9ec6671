package com.talnemex.connectivity

import com.talnemex.baselib.app.ApplicationBase

/** The device's connection state, as the active network reports it. */
object ConnectionManager {
    /** True while no network is available and connected. */
    @JvmStatic
    fun isOffline(): Boolean = ApplicationBase.GetConnectedNetworkInfo() == null
}
