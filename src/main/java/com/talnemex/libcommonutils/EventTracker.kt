package com.talnemex.libcommonutils

import com.talnemex.analytics.AnalyticsEvent

/** Tracks the user's actions: each event goes to the analytics sender. */
object EventTracker {
    @JvmStatic
    fun track(event: AnalyticsEvent) = AnalyticsSender.send(event)
}

/** Runs code on the main (UI) thread. */
object UiThread {
    /** Runs [block] on the UI thread after the current work there. */
    @JvmStatic
    fun post(block: () -> Unit) = ThreadUtils.post(Runnable { block() })
}
