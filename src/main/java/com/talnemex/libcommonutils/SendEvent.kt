package com.talnemex.libcommonutils

import com.talnemex.analytics.AnalyticsEvent

/** Reports an analytics event. */
fun sendEvent(event: AnalyticsEvent) = AnalyticsSender.send(event)
