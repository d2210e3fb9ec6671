package com.talnemex.ad

import rx.functions.Func1

/** The ad flow's state as the ad player shows it: an ad sequence makes it active, anything else idle. */
object AdPlayerStateMapper : Func1<AdState, AdPlayerState> {
    override fun call(state: AdState): AdPlayerState = when (state) {
        is AdState.Ads -> AdPlayerState.Active(
            webPlayerUrl = state.playerSource,
            webPlayerParams = state.params,
            controlsVisible = state.visible,
            loadingIndicatorVisible = state.isLoading,
            onAdSequenceStarted = state.onAdSequenceStarted,
            onAdSequenceCompleted = state.onAdSequenceCompleted,
            onAdChunkStarted = state.onAdChunkStarted,
            onAdChunkCompleted = state.onAdChunkCompleted
        )
        else -> AdPlayerState.Idle(state.isEnabled)
    }
}
