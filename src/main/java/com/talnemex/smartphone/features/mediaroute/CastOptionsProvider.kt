package com.talnemex.smartphone.features.mediaroute

import android.content.Context
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.talnemex.smartphone.R

/** The cast framework's options, named in the manifest: the app's receiver, and the set-top box's sessions beside the Cast devices'. */
class CastOptionsProvider : OptionsProvider {
    override fun getCastOptions(context: Context): CastOptions =
        CastOptions.Builder().setReceiverApplicationId(context.getString(R.string.chromecast_app_id)).build()

    override fun getAdditionalSessionProviders(context: Context): List<SessionProvider> = listOf(StbSessionProvider(context))
}
