/*
 * Turns seek requests pushed through seek and resetSeek into player seeks and a stream of the
 * position being sought to, in one of two modes picked by the touchwheel flag. While pauseRewind
 * is in effect, each request moves one step from the previous target and playback stays paused
 * until resumeRewind. Otherwise, a request held for 500 ms may start a continuous, accelerating
 * touchwheel seek, and a request cleared sooner does a single step seek. Step size grows while
 * requests arrive within MAX_INTERVAL_TOUCH of each other, and pressTimes, turned into elapsed
 * times, can snap targets. Both subjects are PublishSubjects, so requests sent before
 * observePlaybackState is subscribed are dropped.
 */
package com.talnemex.rxplayer

import com.talnemex.eventbasedplayer.state.PlaybackState
import com.talnemex.eventbasedplayer.state.PlaybackStatus
import com.talnemex.eventbasedplayer.state.RewindDirection
import com.talnemex.eventbasedplayer.state.SeekInfo
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max
import kotlin.math.min
import rx.Observable
import rx.Single
import rx.subjects.PublishSubject

class PlayerRewindController {

    companion object {
        /**
         * Chaining window: a touchwheel step within this many ms of the previous one may move up
         * the step ladder, and seekAndNotify waits this long before emitting null.
         */
        private const val MAX_INTERVAL_TOUCH = 1500L
        /**
         * Tick period of the continuous touchwheel seek; each tick issues one seekTo.
         */
        private const val INTERVAL_SEEK_DELAY_MS = 50L
        /**
         * Margin kept clear of the end while playing: buildParams caps the target at duration
         * minus this, floored at 0.
         */
        private const val PLAYBACK_OFFSET = 10000
        /**
         * Trimmed from both ends of findTimeInRange's window, so a snapped time lies at least this
         * far from both the start and the target.
         */
        private const val START_HOLD_OFFSET = 3000
        /**
         * findNearestTime only considers backward candidates more than this far past the current
         * position.
         */
        private const val END_HOLD_OFFSET = 20000

        /**
         * Step ladder in ms, walked by stepIndex; a rung is reached only if it is below a tenth of
         * the seekable length.
         */
        private val seekStepsMs = intArrayOf(
            3000,
            10000,
            15000,
            30000,
            45000,
            60000,
            300000,
        )
    }

    /**
     * Raw timestamps; findTimeInRange and findNearestTime use each one as the current time minus
     * the entry, and an empty list turns snapping off.
     */
    private var pressTimes: List<Long> = emptyList()
    /**
     * Mode switch; distinctUntilChanged in handleTouchwheelPressed ignores repeated presses or
     * releases.
     */
    private val touchwheelPressedSubject = PublishSubject.create<Boolean>()
    /**
     * Seek requests; a null marks the end of the current request.
     */
    private val rewindPressedDirectionSubject = PublishSubject.create<SeekInfo?>()
    /**
     * Wall-clock time of the last touchwheel step; while it is 0, the first step always starts at
     * the bottom of the ladder.
     */
    private var lastSeekTimeMs = 0L
    /**
     * Index into seekStepsMs, shared by both modes and reset when the mode changes or a request
     * differs from the last one.
     */
    private var stepIndex = 0

    fun setPressTimes(times: List<Long>) {
        pressTimes = times
    }

    fun handleTouchwheelPressed(params: PlayerControl): Observable<PlaybackState?> =
        touchwheelPressedSubject
            .startWith(false)
            .distinctUntilChanged()
            .switchMap { touchwheelPressed ->
                stepIndex = 0
                // Each mode change restarts the ladder; switchMap also unsubscribes the previous
                // mode's stream, which in touchwheel mode resumes playback through
                // pauseDuringSeek.
                lastSeekTimeMs = 0L
                if (touchwheelPressed) {
                    rewindFromCurrentStatus(params)
                } else {
                    // The leading null clears any position the previous mode left on screen.
                    startHandlingNonTouchwheelRewind(params).startWith(null as PlaybackState?)
                }
            }

    fun emitSeekInfo(seekInfo: SeekInfo) {
        rewindPressedDirectionSubject.onNext(seekInfo)
    }

    fun clearSeekInfo() {
        rewindPressedDirectionSubject.onNext(null)
    }

    fun onTouchwheelPressed() {
        touchwheelPressedSubject.onNext(true)
    }

    fun onTouchwheelReleased() {
        touchwheelPressedSubject.onNext(false)
    }

    private fun startHandlingNonTouchwheelRewind(player: PlayerControl): Observable<PlaybackState?> {
        // Per-subscription state: the last request, whether its delayed rewind has already
        // emitted, and whether this mode paused the player.
        var lastSeekInfo: SeekInfo? = null
        val isRewinding = AtomicBoolean(false)
        var startPlaybackWhenComplete = false

        // rewindWithCallback calls this only for a playing player, so playIfPaused resumes only
        // what this mode paused.
        val pauseWhileRewind = {
            startPlaybackWhenComplete = true
            player.pause()
        }

        val playIfPaused = {
            if (startPlaybackWhenComplete) {
                startPlaybackWhenComplete = false
                player.play()
            }
        }

        return rewindPressedDirectionSubject
            .distinctUntilChanged()
            .switchMap {
                if (it == null) {
                    // If the 500 ms delay had already passed, the rewind has run, so releasing
                    // only restores playback.
                    if (isRewinding.get()) {
                        isRewinding.set(false)
                        playIfPaused.invoke()
                        Observable.just<PlaybackState?>(null)
                    } else {
                        // Released before the delay: switchMap dropped the delayed rewind, so a
                        // single step seek with the last request runs instead.
                        seekAndNotify(player, lastSeekInfo, playIfPaused)
                    }
                } else {
                    if (lastSeekInfo != it) {
                        lastSeekInfo = it
                        stepIndex = 0
                    }
                    isRewinding.set(false)
                    // isRewinding turns true only once rewindWithCallback emits, which is after
                    // 500 ms, or at once when buildParams gives null.
                    rewindWithCallback(player, it, pauseWhileRewind).doOnNext { isRewinding.set(true) }
                }
            }
    }

    /**
     * Takes one status-and-progress snapshot; the first request starts from the snapshot position
     * and each later one from the previous seek target kept in lastDelta.
     */
    private fun rewindFromCurrentStatus(player: PlayerControl): Observable<PlaybackState?> =
        getCurrentPlayerStatusAndProgress(player)
            .toObservable()
            .flatMap { (status, progress) ->
                var lastSeekInfo: SeekInfo? = null
                var lastDelta: Int? = null
                rewindPressedDirectionSubject
                    .filter { it != null }
                    .map { it!! }
                    .map { seekInfo ->
                        if (lastSeekInfo != seekInfo) {
                            lastSeekInfo = seekInfo
                            stepIndex = 0
                        }
                        buildParams(progress, seekInfo, lastDelta)?.let {
                            // Example: playing, duration 90000, so the seekable length is 80000
                            // and the ladder stays at 3000 because 10000 is not below 8000; with
                            // no pressTimes, quick forward requests from 30000 seek to 33000, then
                            // 36000.
                            lastDelta = applySeek(it, player)
                        }
                        // Emits the snapshot moved to the last target, or the unchanged snapshot
                        // if nothing has been sought yet.
                        lastDelta?.let { progress.withPosition(it) } ?: progress
                    }
                    .pauseDuringSeek(status, player)
            }

    /**
     * Pauses a playing player at once; after 500 ms it starts a continuous seek for touchwheel
     * requests or emits a single null for any other kind, and null params give an immediate null
     * without pausing.
     */
    private fun rewindWithCallback(
        player: PlayerControl,
        seekInfo: SeekInfo,
        callback: () -> Unit,
    ): Observable<PlaybackState?> =
        getCurrentPlayerStatusAndProgress(player)
            .flatMapObservable { (status, progress) ->
                buildParams(progress, seekInfo)?.let { params ->
                    if (status == PlaybackStatus.PLAYING) {
                        callback()
                    }
                    Single.just(Unit)
                        .delay(500L, TimeUnit.MILLISECONDS)
                        .flatMapObservable {
                            when (seekInfo) {
                                is SeekInfo.TouchwheelSeek -> createTouchwheelSeek(seekInfo, params, player)
                                    .map { params.initialProgress.withPosition(it) }

                                else -> Observable.just<PlaybackState?>(null)
                            }
                        }
                } ?: Observable.just<PlaybackState?>(null)
            }

    /**
     * One step seek from the current position, emitting the new state and then null after
     * MAX_INTERVAL_TOUCH; fromCallable runs the callback on subscription, right after that state,
     * and delay holds back only the closing null.
     */
    private fun seekAndNotify(
        player: PlayerControl,
        seekInfo: SeekInfo?,
        callback: () -> Unit,
    ): Observable<PlaybackState?> =
        getCurrentPlayerStatusAndProgress(player)
            .map { (_, progress) ->
                buildParams(progress, seekInfo)?.let {
                    progress.withPosition(applySeek(it, player))
                }
            }
            .toObservable()
            .flatMap {
                Observable
                    .fromCallable { callback() }
                    .delay(MAX_INTERVAL_TOUCH, TimeUnit.MILLISECONDS)
                    .map {
                        null as PlaybackState?
                    }
                    .startWith(it)
            }

    /**
     * Pause is tied to subscription and play to unsubscription, so leaving touchwheel mode resumes
     * a player that was playing at the snapshot.
     */
    private fun <T> Observable<T>.pauseDuringSeek(status: PlaybackStatus, player: PlayerControl): Observable<T> =
        if (status == PlaybackStatus.PLAYING) {
            doOnSubscribe { player.pause() }
                .doOnUnsubscribe { player.play() }
        } else {
            this
        }

    private fun createTouchwheelSeek(
        seek: SeekInfo.TouchwheelSeek,
        params: InternalParams,
        player: PlayerControl,
    ): Observable<Int> {
        val direction = seek.direction
        val isPlayer = params.initialProgress is PlaybackState.PlayingState
        val sign = getDirectionSign(direction, isPlayer)

        val startTimeMs = params.startPositionMs
        val mediaLengthMs = params.maxPositionMs - params.minPositionMs
        // One percent of the seekable length, carrying the direction sign.
        val stubRatio = mediaLengthMs * 0.01f * sign

        // Acceleration of the continuous rewind, scaled by the media length
        val a = stubRatio / (60 * 60 * 100)

        // Ticks run on the computation scheduler, so seekTo runs on a background thread;
        // onBackpressureLatest keeps only the newest tick.
        return Observable
            .interval(0, INTERVAL_SEEK_DELAY_MS, TimeUnit.MILLISECONDS)
            .subscribeOn(rx.schedulers.Schedulers.computation())
            .onBackpressureLatest()
            .map { time ->
                val quadraticTime = (time * INTERVAL_SEEK_DELAY_MS).toFloat()
                // Example: a 3600000 ms length gives stubRatio 36000 and a = 0.1, so after 1000 ms
                // a forward seek while playing has moved 2000 + 1000²·0.1/2 = 52000 ms.
                val target =
                    startTimeMs + (quadraticTime * 2 * sign) + (quadraticTime * quadraticTime * a / 2)
                target.toLong().toInt()
            }
            .map { position ->
                position
                    .coerceAtMost(params.maxPositionMs)
                    .coerceAtLeast(params.minPositionMs)
            }
            .doOnNext {
                player.seekTo(it)
            }
    }

    /**
     * Returns the absolute position given to seekTo, which rewindFromCurrentStatus keeps as the
     * next start; a ResetSeek seeks to 0.
     */
    private fun applySeek(params: InternalParams, player: PlayerControl): Int {
        val seek = when (val seek = params.seekInfo) {
            is SeekInfo.HoldSeek -> getHoldSeekDelta(seek, params.initialProgress)
            is SeekInfo.TouchwheelSeek -> getTouchwheelSeekDelta(seek, params)
            is SeekInfo.ResetSeek -> 0
        }
        player.seekTo(seek)
        return seek
    }

    private fun getDirectionSign(direction: RewindDirection, isPlayer: Boolean) =
        when {
            // A paused state flips the direction: forward gives +1 when playing and -1 when
            // paused, backward gives -1 when playing and +1 when paused.
            direction == RewindDirection.FORWARD -> if (isPlayer) 1 else -1
            isPlayer -> -1
            else -> 1
        }

    private fun getTouchwheelSeekDelta(seek: SeekInfo.TouchwheelSeek, params: InternalParams): Int {
        val touchTime = System.currentTimeMillis()
        val direction = seek.direction
        val isPlayer = params.initialProgress is PlaybackState.PlayingState
        val sign = getDirectionSign(direction, isPlayer)

        val startTime = params.startPositionMs
        val mediaLengthMs = params.maxPositionMs - params.minPositionMs
        val pinchAdditionalStepsCount = 10

        // Steps more than MAX_INTERVAL_TOUCH apart restart at 3000; closer ones climb one rung
        // only if it is below a tenth of the length. Example: length 600000 allows up to 45000,
        // since 60000 is not below 60000.
        if (touchTime > lastSeekTimeMs + MAX_INTERVAL_TOUCH) {
            stepIndex = 0
        } else {
            val nextStepValue = seekStepsMs.getOrNull(stepIndex + 1)
            if (nextStepValue != null && nextStepValue < (mediaLengthMs / pinchAdditionalStepsCount)) {
                stepIndex++
            }
        }
        // If stepIndex is out of range, getOrNull falls back to the top rung.
        val seekValue = seekStepsMs.getOrNull(stepIndex) ?: seekStepsMs.last()
        val newPosition = (startTime + seekValue * sign)
            .coerceAtMost(params.maxPositionMs)
            .coerceAtLeast(params.minPositionMs)
        lastSeekTimeMs = touchTime
        // A pressTimes value inside the window replaces the step target.
        return findTimeInRange(startTime, newPosition) ?: newPosition
    }

    private fun findTimeInRange(start: Int, end: Int): Int? {
        if (pressTimes.isEmpty()) {
            return null
        }
        // The window is empty when start and end are under 6000 apart, so a 3000 step never snaps.
        // Example: start 60000 and end 90000 give 63000..87000, and the first match in list order
        // wins.
        val fromTime = min(start, end) + START_HOLD_OFFSET
        val tillTime = max(start, end) - START_HOLD_OFFSET
        val currentTime = System.currentTimeMillis()
        return pressTimes
            .map { currentTime - it }
            .firstOrNull { it in fromTime..tillTime }
            ?.toInt()
    }

    private fun getHoldSeekDelta(seek: SeekInfo.HoldSeek, progress: PlaybackState): Int {
        val isForward = seek.direction == RewindDirection.FORWARD
        // Only a paused state looks for a nearest time; any other state returns 0, which applySeek
        // passes to seekTo.
        return if (progress is PlaybackState.PausedState) {
            findNearestTime(progress.positionMs, isForward, progress.durationMs)
        } else {
            0
        }
    }

    private fun findNearestTime(
        currentTime: Int,
        isForward: Boolean,
        maxTime: Int,
    ): Int {
        val now = System.currentTimeMillis()
        val nearestTime = if (pressTimes.isNotEmpty()) {
            pressTimes
                .map { now - it }
                .let { times ->
                    if (isForward) {
                        // Forward takes the first value, in list order, below the current
                        // position; backward takes the last value more than END_HOLD_OFFSET past
                        // it.
                        times.firstOrNull { it < currentTime }
                    } else {
                        times.lastOrNull { it > (currentTime + END_HOLD_OFFSET) }
                    }
                }
                ?.toInt()
        } else {
            null
        }

        // A candidate at or beyond maxTime is dropped; forward then falls back to 0 and backward
        // to maxTime.
        return when {
            nearestTime != null && nearestTime < maxTime -> nearestTime
            isForward -> 0
            else -> maxTime
        }
    }

    /**
     * Waits until both streams have emitted, skipping null progress, and takes only the first
     * pair, so the result is a one-time snapshot.
     */
    private fun getCurrentPlayerStatusAndProgress(player: PlayerControl): Single<Pair<PlaybackStatus, PlaybackState>> =
        Observable
            .combineLatest(
                player.observePlaybackStatus(),
                player.observeProgress().filter { it != null }.map { it!! },
                { status, progress -> status to progress },
            )
            .first()
            .toSingle()

    private fun buildParams(
        progress: PlaybackState?,
        seekInfo: SeekInfo?,
        start: Int? = null,
    ): InternalParams? =
        if (progress != null && seekInfo != null) {
            // Playing keeps PLAYBACK_OFFSET clear of the end (a duration of 5000 gives max 0),
            // while paused may reach the full duration; other states or null inputs give null, and
            // callers then skip the seek.
            when (progress) {
                is PlaybackState.PlayingState -> InternalParams(
                    seekInfo = seekInfo,
                    startPositionMs = start ?: progress.positionMs,
                    maxPositionMs = max(progress.durationMs - PLAYBACK_OFFSET, 0),
                    minPositionMs = 0,
                    initialProgress = progress,
                )

                is PlaybackState.PausedState -> InternalParams(
                    seekInfo = seekInfo,
                    startPositionMs = start ?: progress.positionMs,
                    maxPositionMs = progress.durationMs,
                    minPositionMs = 0,
                    initialProgress = progress,
                )

                else -> null
            }
        } else {
            null
        }

    /**
     * Bounds and starting point for one request; the type of initialProgress also sets the
     * direction sign.
     */
    private data class InternalParams(
        val seekInfo: SeekInfo,
        val startPositionMs: Int,
        val maxPositionMs: Int,
        val minPositionMs: Int,
        val initialProgress: PlaybackState,
    )

    // the player screen's calls

    /** The position being sought to while seeking (null when not seeking). */
    fun observePlaybackState(player: PlayerControl): Observable<PlaybackState?> = handleTouchwheelPressed(player)

    /**
     * In non-touchwheel mode, distinctUntilChanged drops a request equal to the previous one;
     * touchwheel mode applies every request.
     */
    fun seek(seekInfo: SeekInfo) = emitSeekInfo(seekInfo)

    /**
     * Ends a request: in non-touchwheel mode this may run a single step seek or resume playback,
     * while touchwheel mode filters the null out.
     */
    fun resetSeek() = clearSeekInfo()

    /** Holds playback while the user rewinds step by step. */
    fun pauseRewind() = onTouchwheelPressed()

    /**
     * Returns to non-touchwheel mode and resumes playback if the player was playing when
     * pauseRewind took its snapshot.
     */
    fun resumeRewind() = onTouchwheelReleased()

    /** The start times (ms) of the content's events: hold seeks stop at them. */
    fun setEventStartTimes(times: List<Long>) = setPressTimes(times)
}
