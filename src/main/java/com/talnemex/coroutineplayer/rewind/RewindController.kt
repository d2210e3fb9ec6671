package com.talnemex.coroutineplayer.rewind

import com.talnemex.coroutineplayer.events.EventsSource
import com.talnemex.eventbasedplayer.state.PlaybackStatus
import com.talnemex.eventbasedplayer.state.PlayerProgress
import com.talnemex.eventbasedplayer.state.RewindDirection
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Rewind by steps and seek by the seek bar, bound to a player's methods: a direction press seeks one step (growing
 * while pressed again soon, see [StepRewindSpeedHelper]) from the last known position; a seek bar press holds the
 * playback, its release seeks to the chosen position and lets the playback go on.
 */
class RewindController {
    private val stepHelper = StepRewindSpeedHelper()
    private var seek: ((Int) -> Unit)? = null
    private var rewindStart: (() -> Unit)? = null
    private var rewindEnd: (() -> Unit)? = null
    private var progress: PlayerProgress.Vod? = null
    private var status: PlaybackStatus? = null
    private var seekPositionMs: Int? = null
    private var pausedForSeek = false

    /** Binds to the player until cancelled, following its status and progress. */
    suspend fun blockAndBindToPlayerMethods(
        rewindStart: () -> Unit,
        rewindEnd: () -> Unit,
        seek: (Int) -> Unit,
        statusSource: EventsSource<PlaybackStatus>,
        progressSource: EventsSource<PlayerProgress?>
    ) {
        this.rewindStart = rewindStart
        this.rewindEnd = rewindEnd
        this.seek = seek
        try {
            coroutineScope {
                launch { statusSource.blockAndConsumeEachNext(true) { status = it } }
                progressSource.blockAndConsumeEachNext(true) { progress = it as? PlayerProgress.Vod }
            }
        } finally {
            this.rewindStart = null
            this.rewindEnd = null
            this.seek = null
        }
    }

    fun onDirectionPressed(direction: RewindDirection) {
        val vod = progress ?: return
        val step = stepHelper.getPositiveStepSpeed(direction, vod.durationMs)
        val target = if (direction == RewindDirection.FORWARD) vod.positionMs + step else vod.positionMs - step
        val position = target.coerceIn(0, vod.durationMs)
        progress = vod.copy(positionMs = position)
        seek?.invoke(position)
    }

    fun onDirectionReleased() = Unit

    fun onSeekPressedOnPositionMs(positionMs: Int) {
        if (seekPositionMs == null) {
            pausedForSeek = status == PlaybackStatus.PLAYING
            if (pausedForSeek) rewindStart?.invoke()
        }
        seekPositionMs = positionMs
    }

    fun onSeekReleased() {
        val position = seekPositionMs ?: return
        seekPositionMs = null
        seek?.invoke(position)
        if (pausedForSeek) rewindEnd?.invoke()
        pausedForSeek = false
    }
}
