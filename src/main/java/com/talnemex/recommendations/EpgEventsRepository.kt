package com.talnemex.recommendations

import android.content.Context

/** The EPG events stored with a home-screen channel program (by its recommendation id) at the last sync. */
object EpgEventsRepository {
    fun loadEvents(context: Context, internalId: String): List<HomeScreenRecommendationEventItem> =
        RecommendationPrefs.loadEvents(context, internalId)

    fun clear(context: Context, internalId: String) {
        RecommendationPrefs.clearEvents(context, internalId)
    }
}
