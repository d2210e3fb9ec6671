/*
 * Builds analytics events as a name plus a map of parameters, one factory per user action, and
 * maps content identity types onto the coarser analytics resource types. Callers hand the result
 * to a sender; nothing here sends or logs.
 */
package com.talnemex.analytics

import com.talnemex.v3.items.ContentIdentity

/**
 * Parameter values may be null, e.g. a banner or page without a name.
 */
class AnalyticsEvent(val name: String, val params: Map<String, Any?>)

/** The app's analytics events, built for AnalyticsSender. */
object AnalyticsEvents {
    fun adFinished() = AnalyticsEvent("ad_finished", emptyMap())

    fun bannerClick(id: String, name: String?, isAuto: Boolean) =
        AnalyticsEvent("banner_click", mapOf("id" to id, "name" to name, "auto" to isAuto))

    /**
     * Resource types are sent by their key, so ResourceType.EVENT goes out as "program_event", not
     * as its enum name.
     */
    fun externalLinkOpen(type: ResourceType, id: String, link: String) =
        AnalyticsEvent("external_link_open", mapOf("resource_type" to type.key, "id" to id, "link" to link))

    fun pageView(id: String, name: String?) = AnalyticsEvent("page_view", mapOf("id" to id, "name" to name))

    /** A content added to ([added]) or removed from the favorites. */
    fun favoriteChanged(type: ResourceType, slug: String, added: Boolean) =
        AnalyticsEvent("favorite_changed", mapOf("resource_type" to type.key, "slug" to slug, "added" to added))
    fun playbackStarted(type: ResourceType, id: String) =
        AnalyticsEvent("playback_started", mapOf("resource_type" to type.key, "id" to id))

    fun subscriptionClicked(type: ResourceType, id: String) =
        AnalyticsEvent("subscription_click", mapOf("resource_type" to type.key, "id" to id))

    fun purchaseClicked(type: ResourceType, id: String) =
        AnalyticsEvent("purchase_click", mapOf("resource_type" to type.key, "id" to id))

    /** A search for [query], typed or ([byVoice]) spoken. */
    fun search(query: String, byVoice: Boolean) = AnalyticsEvent("search", mapOf("query" to query, "voice" to byVoice))
}

/** Episodes count as their series, highlights as their match. */
fun ContentIdentity.Type.toAnalytics(): ResourceType = when (this) {
    // The when has no else branch, so adding a ContentIdentity.Type fails to compile until it is
    // mapped here.
    ContentIdentity.Type.CHANNEL -> ResourceType.CHANNEL
    ContentIdentity.Type.MOVIE -> ResourceType.MOVIE
    // An EPISODE is reported as SERIES and, below, a HIGHLIGHT as MATCH, so analytics cannot tell
    // them apart from their parents.
    ContentIdentity.Type.SERIES, ContentIdentity.Type.EPISODE -> ResourceType.SERIES
    ContentIdentity.Type.EVENT -> ResourceType.EVENT
    ContentIdentity.Type.MATCH, ContentIdentity.Type.HIGHLIGHT -> ResourceType.MATCH
    ContentIdentity.Type.NEWS -> ResourceType.NEWS
    ContentIdentity.Type.AUDIOSHOW -> ResourceType.AUDIOSHOW
    ContentIdentity.Type.TRAILER -> ResourceType.TRAILER
}
