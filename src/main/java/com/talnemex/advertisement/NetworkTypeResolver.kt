/*
 * Contract for the VAST request's network_type: getNetworkType returns one of the four constants
 * below, which the source-only Type annotation lets lint enforce.
 */
package com.talnemex.advertisement

import androidx.annotation.IntDef

/** The connection type the VAST request reports (network_type). */
interface NetworkTypeResolver {
    @Retention(AnnotationRetention.SOURCE)
    @IntDef(UNKNOWN, ETHERNET, WIFI, MOBILE)
    annotation class Type

    @Type
    fun getNetworkType(): Int

    companion object {
        const val UNKNOWN = 0
        const val ETHERNET = 1
        const val WIFI = 2
        const val MOBILE = 3
    }
}
