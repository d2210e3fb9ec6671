/*
 * Maps the system's active connection onto the four NetworkTypeResolver codes, reading
 * ConnectivityManager afresh on each call.
 */
package com.talnemex.advertisement.utils

import android.content.Context
import android.net.ConnectivityManager
import com.talnemex.advertisement.NetworkTypeResolver
import com.talnemex.app.TvApplication

/** Reads the active connection's type from the system. */
class AdNetworkTypeResolver : NetworkTypeResolver {
    @Suppress("DEPRECATION")
    override fun getNetworkType(): Int {
        val manager = TvApplication.appContext?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // No app context, no active network, or any other transport type (such as Bluetooth or
        // VPN) all fall to UNKNOWN.
        return when (manager?.activeNetworkInfo?.type) {
            ConnectivityManager.TYPE_ETHERNET -> NetworkTypeResolver.ETHERNET
            ConnectivityManager.TYPE_WIFI -> NetworkTypeResolver.WIFI
            ConnectivityManager.TYPE_MOBILE -> NetworkTypeResolver.MOBILE
            else -> NetworkTypeResolver.UNKNOWN
        }
    }
}
