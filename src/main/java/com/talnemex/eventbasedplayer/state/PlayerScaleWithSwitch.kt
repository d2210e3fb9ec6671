/*
 * Holds the current video scale and the scale it may switch to, or null.
 */
package com.talnemex.eventbasedplayer.state

data class PlayerScaleWithSwitch(
    val currentScale: PlayerScaleType,
    val canSwitchTo: PlayerScaleType?
)
