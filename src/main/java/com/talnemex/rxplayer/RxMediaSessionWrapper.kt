/*
 * Keeps the media session in step with the player: the player's playback status and playback state
 * are joined into a pair, and each update is passed on to updatePlaybackState.
 */
package com.talnemex.rxplayer

import com.talnemex.eventbasedplayer.MediaSessionWrapper
import com.talnemex.kotlin.extensions.rx.subscribeBy
import rx.Observable

class RxMediaSessionWrapper(
        player: PlayerControl,
        skipToNext: () -> Unit,
        skipToPrevious: () -> Unit,
        playIfAllowed: () -> Unit,
        pauseIfAllowed: () -> Unit,
        close: () -> Unit,
        shouldBePausedOnAudioFocusLoss: (() -> Boolean)
) : MediaSessionWrapper(player, skipToNext, skipToPrevious,
        playIfAllowed, pauseIfAllowed, close, shouldBePausedOnAudioFocusLoss) {

    init {
        // combineLatest emits nothing until both streams have produced a value; after that, an
        // emission from either side resends the pair with the other side's latest value.
        Observable.combineLatest(player.observePlaybackStatus(), player.observePlaybackState(), StatusPairCombiner)
                .subscribeBy { (status, state) ->
                    updatePlaybackState(status, state)
                }
    }
}
