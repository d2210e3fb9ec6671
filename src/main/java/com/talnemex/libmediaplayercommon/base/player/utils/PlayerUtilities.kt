package com.talnemex.libmediaplayercommon.base.player.utils

import java.util.UUID

/** Ids of playback sessions: one per start of a stream. */
object PlaybackSessionIds {
    @JvmStatic
    fun create(): String = UUID.randomUUID().toString()
}

/** What the device's players can do. */
object PlayerCapabilities {
    /** The platform media player decodes one video at a time on TV devices. */
    @JvmStatic
    fun getMaxPlayersCount(): Int = 1
}
