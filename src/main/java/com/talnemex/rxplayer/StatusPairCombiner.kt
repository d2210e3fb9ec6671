/*
 * Combiner for Rx that pairs a playback status with a playback state, so subscribers can
 * destructure them as (status, state).
 */
package com.talnemex.rxplayer

import com.talnemex.eventbasedplayer.state.PlaybackState
import com.talnemex.eventbasedplayer.state.PlaybackStatus
import rx.functions.Func2

internal object StatusPairCombiner : Func2<PlaybackStatus, PlaybackState, Pair<PlaybackStatus, PlaybackState>> {
    override fun call(status: PlaybackStatus, state: PlaybackState) = status to state
}
