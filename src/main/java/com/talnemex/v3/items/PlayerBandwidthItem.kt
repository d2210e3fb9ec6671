package com.talnemex.v3.items

import com.talnemex.difflist.WithId

/** A quality (video track) the player offers: its [name], whether it is sound only, its bitrate and whether it is the auto choice. */
data class PlayerBandwidthItem(
    val name: String,
    val audioOnly: Boolean,
    val bitrate: Int,
    val auto: Boolean
) : WithId {
    override val id: String get() = if (auto) "auto" else bitrate.toString()
}
