package com.talnemex.leanback.utils

import android.os.Build
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.talnemex.app.TvApplication

/** Which kind of device the TV app runs on, where the builds differ by platform. */
object Variant {
    /** An Amazon device (Fire TV). */
    val isAmazon: Boolean by lazy { Build.MANUFACTURER.equals("Amazon", ignoreCase = true) }

    /** An Amazon device that also has Google Play services. */
    val isAmazonWithGoogle: Boolean by lazy {
        isAmazon && GoogleApiAvailability.getInstance()
            .isGooglePlayServicesAvailable(TvApplication.getInstance()) == ConnectionResult.SUCCESS
    }
}
