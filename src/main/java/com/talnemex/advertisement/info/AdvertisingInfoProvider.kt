package com.talnemex.advertisement.info

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient

/** The device's advertising id from Google Play services. */
object AdvertisingInfoProvider {

    class AdvertisingInfo(private val id: String?) {
        fun advertisingId(): String? = id
    }

    /** Blocking; null where Play services can't tell it. */
    @JvmStatic
    fun getAdvertisingInfo(context: Context): AdvertisingInfo? = try {
        AdvertisingInfo(AdvertisingIdClient.getAdvertisingIdInfo(context).id)
    } catch (e: Exception) {
        null
    }
}
