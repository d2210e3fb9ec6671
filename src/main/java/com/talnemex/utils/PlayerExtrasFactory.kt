package com.talnemex.utils

import com.talnemex.v3.items.PlayableContent
import com.talnemex.v3.items.StreamItem
import tv.app.player.extras.model.PlayerExtra

/** A plain named value for the player. */
data class SimplePlayerExtra(override val key: String, override val value: String) : PlayerExtra

/** The values the player gets with a stream: what is played and how, for its reports. */
object PlayerExtrasFactory {
    @JvmStatic
    fun createExtras(stream: StreamItem, content: PlayableContent): List<PlayerExtra> = listOfNotNull(
        SimplePlayerExtra("content_type", content.type.identityType.key),
        SimplePlayerExtra("analytics_id", content.analyticsId),
        content.parentId?.let { SimplePlayerExtra("parent_id", it) },
        SimplePlayerExtra("live", content.isLive.toString()),
        SimplePlayerExtra("external", stream.isExternal.toString())
    )
}
