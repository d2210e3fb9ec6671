package com.talnemex.libmediaplayercommon

import com.talnemex.tv.player.TalneMexMediaPlayer

/** Creates the player the app plays with: the wrapper over the platform media player that the TV player uses too. */
object MediaPlayerCreationHelper {
    @JvmStatic
    fun createMediaPlayer(): TalneMexMediaPlayer = TalneMexMediaPlayer()
}
