package com.talnemex.coroutineplayer.core

import com.talnemex.eventbasedplayer.state.Size
import com.talnemex.tv.player.SurfaceAdapterAbstract

/** What the player hears of the surface it draws on. */
interface SurfaceCallbacks {
    fun onSurfaceCreated(surface: SurfaceAdapterAbstract)
    fun onSurfaceDestroyed()
    fun onAvailablePlayerOutputSizeChanged(size: Size)
}
