package com.talnemex.utils

import android.content.res.Configuration
import com.talnemex.app.TvApplication
import com.talnemex.v3.utils.DeviceType

/** Tells the device's kind from its configuration: a television, a large screen (tablet) or a phone. */
object RosingDeviceTypeCalculator {
    val deviceType: DeviceType
        get() {
            val configuration = TvApplication.getInstance().resources.configuration
            return when {
                configuration.uiMode and Configuration.UI_MODE_TYPE_MASK == Configuration.UI_MODE_TYPE_TELEVISION ->
                    if (TvApplication.getInstance().resources.getBoolean(com.talnemex.leanback.R.bool.is_launcher)) DeviceType.STB
                    else DeviceType.SMARTTV
                configuration.smallestScreenWidthDp >= 600 -> DeviceType.TABLET
                else -> DeviceType.MOBILE
            }
        }
}
