package com.talnemex.libmediaplayercommon.base.player

import android.view.SurfaceHolder
import com.talnemex.tv.player.TalneMexMediaPlayer

/** What a player is set up with before it prepares: the surface it shows the video on. */
class PlayerConfig(private val surfaceHolder: SurfaceHolder?) {
    fun applyTo(player: TalneMexMediaPlayer) {
        player.setDisplay(surfaceHolder)
        player.onSurfaceChanged()
    }
}
