package com.talnemex.leanback.utils

import com.talnemex.api.Ntp
import com.talnemex.app.TvApplication

/** How far the server's clock (as NTP synchronisation found it) is ahead of the device's. */
object TimeOffsetUtils {
    fun getOffsetMillis(): Long =
        Ntp.getInstance(TvApplication.instance).currentTimeMillis - System.currentTimeMillis()
}
