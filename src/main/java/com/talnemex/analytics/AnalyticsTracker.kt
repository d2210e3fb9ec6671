package com.talnemex.analytics

import android.net.Uri
import com.talnemex.utils.Log

/** Category/action events about links. There is no analytics host: events are logged. */
object AnalyticsTracker {
    @JvmStatic
    fun trackEvent(category: String, action: String, uri: Uri) = Log.d(this, "event $category.$action.$uri")
}
