package com.talnemex.libcommonutils

import com.talnemex.analytics.AnalyticsEvent

/** Reports an analytics event through AnalyticsSender. */
object Reporter {
    fun report(event: AnalyticsEvent) = AnalyticsSender.send(event)
}
