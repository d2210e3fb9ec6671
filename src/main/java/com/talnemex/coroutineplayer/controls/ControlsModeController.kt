package com.talnemex.coroutineplayer.controls

import com.talnemex.coroutineplayer.events.EventsChannel
import com.talnemex.coroutineplayer.events.EventsSource
import com.talnemex.eventbasedplayer.state.PlaybackStatus
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Controller of controls visibility
 */
class ControlsModeController {

    /**
     * UI mode of playing player
     */
    enum class Mode {
        /**
         * No selection
         */
        HIDDEN,

        /**
         * Playback controls are shown
         */
        PLAYBACK,

        /**
         * Related content selection
         */
        RELATED,

        /**
         * Options like selection of quality, language, brightness, etc.
         */
        OPTIONS,

        /**
         * Selection of bandwidth
         */
        BANDWIDTH_SELECTION,

        AUDIO_LANGUAGE_SELECTION,
        SUBTITLE_LANGUAGE_SELECTION,

        /**
         * Volume selection
         */
        VOLUME,

        /**
         * Brightness selection
         */
        BRIGHTNESS,
    }

    companion object {
        private const val CONTROLS_HIDE_DELAY_MS = 5000L
        private const val PROPERTY_CHANGE_OVERLAY_HIDE_DELAY_MS = 1000L
    }

    private var currentMode: Mode = Mode.HIDDEN
    private val currentModeChannel = EventsChannel(currentMode)

    private fun setMode(mode: Mode) {
        currentMode = mode
        // currentMode is stored before sending, so the resend on a pause change repeats the latest
        // mode.
        currentModeChannel.send(mode)
    }

    /**
     * Listen to control mode selections and hide controls in [PROPERTY_CHANGE_OVERLAY_HIDE_DELAY_MS] for selections after
     * setting a new value or after [CONTROLS_HIDE_DELAY_MS] for control selection.
     * The hide countdown resets on each mode change to follow user actions
     * @param onPlaybackStatusChanged Source of playback status changes, so that controls are not hidden
     * while player is paused
     * @param onNext Callback to process next mode
     */
    suspend fun blockAndObserveMode(
        onPlaybackStatusChanged: EventsSource<PlaybackStatus>,
        onNext: (Mode) -> Unit
    ) = coroutineScope {
        // Shared across mode events so that each new mode can cancel the countdown of the previous
        // one.
        var hideControlsJob: Job? = null

        // Cancel hide counter in case of playback status changed to paused/other states
        var playbackPaused = false
        // Child of this scope: the call returns only when both this consumer and the mode consumer
        // end, and cancelling the caller stops both.
        launch {
            onPlaybackStatusChanged.blockAndConsumeEachNext {
                // Every status other than PAUSED counts as not paused.
                val newIsPausedValue = (it == PlaybackStatus.PAUSED)
                if (playbackPaused != newIsPausedValue) {
                    playbackPaused = newIsPausedValue
                    // Force resetting state to let re-asses need for hiding
                    setMode(currentMode)
                }
            }
        }

        currentModeChannel.blockAndConsumeEachNext {
            // A countdown left running would hide a mode chosen after it started, so each mode
            // change restarts timing.
            hideControlsJob?.cancel()
            hideControlsJob = null
            onNext(it)

            // Volume and brightness overlays hide after 1 s, even while paused.
            if (it == Mode.VOLUME || it == Mode.BRIGHTNESS) {
                hideControlsJob = launch {
                    delay(PROPERTY_CHANGE_OVERLAY_HIDE_DELAY_MS)
                    setMode(Mode.HIDDEN)
                }
            } else if (it == Mode.PLAYBACK && !playbackPaused) {
                hideControlsJob = launch {
                    delay(CONTROLS_HIDE_DELAY_MS)
                    setMode(Mode.HIDDEN)
                }
            }
        }
    }

    /**
     * Show [Mode.PLAYBACK] mode with hide delay
     */
    fun tickleControls() = setMode(Mode.PLAYBACK)

    /**
     * Show [Mode.HIDDEN] mode
     */
    fun hideControls() = setMode(Mode.HIDDEN)

    /**
     * Show [Mode.OPTIONS] mode
     */
    fun showOptions() = setMode(Mode.OPTIONS)

    /**
     * Show [Mode.VOLUME] mode
     */
    fun showVolumeControls() = setMode(Mode.VOLUME)

    /**
     * Show [Mode.BRIGHTNESS] mode
     */
    fun showBrightnessControls() = setMode(Mode.BRIGHTNESS)

    /**
     * Show [Mode.BANDWIDTH_SELECTION] mode
     */
    fun showBandwidthSelection() = setMode(Mode.BANDWIDTH_SELECTION)

    /**
     * Show [Mode.AUDIO_LANGUAGE_SELECTION] mode
     */
    fun showLanguageSelection() = setMode(Mode.AUDIO_LANGUAGE_SELECTION)

    /**
     * Show [Mode.SUBTITLE_LANGUAGE_SELECTION] mode
     */
    fun showSubtitleSelection() = setMode(Mode.SUBTITLE_LANGUAGE_SELECTION)

    /**
     * Show [Mode.RELATED] mode
     */
    fun expandRelated() = setMode(Mode.RELATED)
}
