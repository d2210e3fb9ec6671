package com.talnemex.libcommonutils

import com.talnemex.analytics.AnalyticsEvent
import com.talnemex.utils.Log

/** Reports analytics events. There is no analytics host: events are logged. */
object AnalyticsSender {
    @JvmStatic
    fun send(event: AnalyticsEvent) = Log.d(this, "event ${event.name} ${event.params}")
}
