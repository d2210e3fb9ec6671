package com.talnemex.rxplayer.state

import com.talnemex.coroutineplayer.scale.PlayerScaleController
import com.talnemex.eventbasedplayer.state.PlaybackStatus
import com.talnemex.eventbasedplayer.state.PlayerScaleWithSwitch
import com.talnemex.eventbasedplayer.state.PlayerState
import com.talnemex.eventbasedplayer.state.PlayerStatus
import com.talnemex.eventbasedplayer.state.Size
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.rxplayer.PlayerControl
import rx.Observable

/**
 * The player's state for a screen: idle (after an error or a stop), loading, or active with its
 * playback, and the scale the video is shown with and the one it can switch to.
 */
class ObservePlayerStateInteractor(
    private val scaleController: PlayerScaleController,
    private val surfaceSize: () -> Size = { Size(16, 9) }
) : ObservableInteractor<PlayerState, PlayerControl> {

    override fun interact(params: PlayerControl): Observable<PlayerState> =
        Observable.combineLatest(
            params.observePlaybackStatus(),
            params.observePlaybackState(),
            scaleController.observeScaleType(),
            params.observeVideoSize()
        ) { status, playback, scale, videoSize ->
            when (status) {
                PlaybackStatus.IDLE, PlaybackStatus.COMPLETED, null -> PlayerState.Idle()
                PlaybackStatus.ERROR -> PlayerState.Idle(causedByError = true)
                PlaybackStatus.LOADING -> PlayerState.Loading
                PlaybackStatus.PLAYING, PlaybackStatus.PAUSED -> PlayerState.Active(
                    PlayerStatus(
                        playback = playback,
                        isPlaying = status == PlaybackStatus.PLAYING,
                        scaleType = PlayerScaleWithSwitch(
                            scale,
                            videoSize.takeIf { it.isValid }?.let {
                                scaleController.getScaleToSwitch(it, surfaceSize(), scale)
                            }
                        )
                    )
                )
            }
        }.distinctUntilChanged()
}
