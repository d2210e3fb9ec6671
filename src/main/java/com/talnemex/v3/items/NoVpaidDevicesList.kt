package com.talnemex.v3.items

import android.os.Build
import com.talnemex.v3.dto.NoVpaidDevicesListDto

/** Devices that can't run VPAID ads, by model, manufacturer or device name. */
class NoVpaidDevicesList(
    val models: List<String>,
    val manufacturers: List<String>,
    val devices: List<String>
) {
    /** True when this device is on the list. */
    val isNoVpaidDevice: Boolean
        get() = models.any { it.equals(Build.MODEL, true) } ||
            manufacturers.any { it.equals(Build.MANUFACTURER, true) } ||
            devices.any { it.equals(Build.DEVICE, true) }

    companion object {
        @JvmStatic
        fun fromDto(dto: NoVpaidDevicesListDto) = NoVpaidDevicesList(dto.models, dto.manufacturers, dto.devices)
    }
}

/** This device as the no-VPAID list judges it. */
typealias NoVpaidDeviceItem = NoVpaidDevicesList
