package com.talnemex.leanback.utils.web

import android.content.Context
import com.talnemex.externallink.UrlContentHelper

/** Opens a web page (a licence text, a policy) for the user to read. */
object WebPageOpener {
    fun open(context: Context, title: String, url: String) {
        UrlContentHelper.openUrl(context, url)
    }
}
