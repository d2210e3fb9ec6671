package com.talnemex.tv.player

import android.view.SurfaceHolder
import android.view.SurfaceView

/** The surface a player draws its video on. */
class PlayerSurface(val adapter: SurfaceAdapterAbstract) {
    constructor(surfaceView: SurfaceView, callback: SurfaceHolder.Callback) : this(SurfaceAdapter(surfaceView, callback))

    fun setToPlayer(player: IMediaPlayer) = adapter.setToPlayer(player)
}
