package com.talnemex.analytics

import com.talnemex.libcommonutils.AnalyticsSender
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.PlayableContent

/** Maps content types onto analytics resource types. */
object ResourceTypeMapper {
    @JvmStatic
    fun fromContentType(type: ContentIdentity.Type): ResourceType = type.toAnalytics()
}

/** Reports what the user plays. */
object PlaybackAnalytics {
    /** The content started playing. */
    fun onContentPlayed(content: PlayableContent) {
        AnalyticsSender.send(
            AnalyticsEvent(
                "content_played",
                mapOf("resource_type" to content.type.identityType.toAnalytics().key, "id" to content.analyticsId)
            )
        )
    }
}
