package com.talnemex.analytics

/** An analytics event as the trackers take it: category, action and label. */
data class AnalyticsEvent(val category: String, val action: String, val label: String?)

object AnalyticsEvents {
    /** A page of the main screen was shown. */
    @JvmStatic
    fun pageView(id: String, name: String?) = AnalyticsEvent("Page", "View", name ?: id)
}
