package com.talnemex.utils

import android.net.Uri
import com.talnemex.baselib.app.ApplicationBase
import com.talnemex.smartphone.R
import com.talnemex.v3.items.Image

/** Pins a channel to the home screen: its logo opens the channel through the app's deep link. */
object HomeScreenLinkCreator {
    fun create(id: String, name: String, logo: Image) {
        val context = ApplicationBase.getInstance()
        val scheme = context.getString(R.string.deeplink_scheme)
        // The badge is a quarter of the launcher icon.
        val radius = context.resources.getDimension(android.R.dimen.app_icon_size) / 4
        Shortcut.create(id, logo.url, name, Uri.parse("$scheme://channels/$id"), radius)
    }
}
