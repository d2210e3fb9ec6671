/*
 * Binds the offline player's time labels, seek bar, play/pause and hold-to-rewind buttons, and the
 * volume or brightness indicator to screen state, and forwards user input through the constructor
 * callbacks. update() stores the latest state. Each listener checks that this state is the
 * playback-controls state before calling out, except the rewind-release callback, which always
 * fires. A touch-mode flag is set while the user drags or taps the seek bar and is cleared 500 ms
 * after the last touch, so playback updates don't move the bar under the user's finger.
 */
package com.talnemex.smartphone.screens.offlineplayer.holders

import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import com.talnemex.eventbasedplayer.state.PlayerProgress
import com.talnemex.eventbasedplayer.state.RewindDirection
import com.talnemex.kotlin.extensions.view.visible
import com.talnemex.smartphone.R
import com.talnemex.smartphone.screens.offlineplayer.OfflinePlayerScreenState
import com.talnemex.widgets.ImageProgressBar

class PlaybackControlsHolder(
    rootView: View,
    togglePlayPause: () -> Unit,
    onRewindPressed: (RewindDirection) -> Unit,
    onRewindReleased: () -> Unit,
    onSeekPressedOnPositionMs: (Int) -> Unit,
    onSeekReleased: () -> Unit
) {

    private var state: OfflinePlayerScreenState? = null

    private val currentTime = rootView.findViewById<TextView>(R.id.currentTime)
    private val duration = rootView.findViewById<TextView>(R.id.duration)
    private val positionSeekBar = rootView.findViewById<SeekBar>(R.id.seekBar)

    private val playPause = rootView.findViewById<ImageButton>(R.id.playPause)
    private val forward = rootView.findViewById<ImageButton>(R.id.forward)
    private val rewind = rootView.findViewById<ImageButton>(R.id.rewind)

    private val propertyChangeImageFull = rootView.findViewById<ImageProgressBar>(R.id.propertyChangeImageFull)
    private val propertyChangeImageEmpty = rootView.findViewById<ImageProgressBar>(R.id.propertyChangeImageEmpty)

    private val propertyChangeImageContainer = rootView.findViewById<FrameLayout>(R.id.propertyChangeImageContainer)

    private val timeStringBuilder = StringBuilder()

    /**
     * Takes whole seconds and pads minutes and seconds to two digits, while hours appear only when
     * nonzero and are not padded. For example, 59 gives 00:59, and 3725 gives 1:02:05 (62 minutes,
     * so 1 hour, 2 minutes and 5 seconds). The builder is reused across calls.
     */
    private fun formatTime(seconds: Int): String {
        val minutes = seconds / 60
        val hours = minutes / 60
        val s = seconds - minutes * 60
        val m = minutes - hours * 60
        timeStringBuilder.setLength(0)
        if (hours > 0) timeStringBuilder.append(hours).append(':')
        if (m < 10) timeStringBuilder.append('0')
        timeStringBuilder.append(m).append(':')
        if (s < 10) timeStringBuilder.append('0')
        timeStringBuilder.append(s)
        return timeStringBuilder.toString()
    }

    // While set, playback updates don't overwrite the seek bar the user is dragging
    private var seekBarTouchMode = false
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch. While it is false, a user change
     * such as a tap schedules the touch-mode release on its own.
     */
    private var seekBarDragging = false
    private val stopTrackingSeekTouchRunnable = object : Runnable {
        override fun run() {
            seekBarTouchMode = false
        }
    }

    init {
        playPause.setOnClickListener {
            if (state is OfflinePlayerScreenState.Playback.PlaybackControls) {
                togglePlayPause()
            }
        }
        // Returns true for every event so the button receives the whole gesture. DOWN starts
        // rewinding and UP or CANCEL stops it.
        forward.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> if (state is OfflinePlayerScreenState.Playback.PlaybackControls) {
                    onRewindPressed(RewindDirection.FORWARD)
                }
                // Release is sent in any state, so a rewind begun under the controls state still
                // stops if the state changes mid-press.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> onRewindReleased()
            }
            true
        }
        rewind.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> if (state is OfflinePlayerScreenState.Playback.PlaybackControls) {
                    onRewindPressed(RewindDirection.BACKWARD)
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> onRewindReleased()
            }
            true
        }
        positionSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    seekBarTouchMode = true
                    if (!seekBarDragging) {
                        // The delay restarts on each non-drag change, so touch mode stays on until
                        // 500 ms after the last change.
                        positionSeekBar.removeCallbacks(stopTrackingSeekTouchRunnable)
                        positionSeekBar.postDelayed(
                            stopTrackingSeekTouchRunnable,
                            SEEK_TRACKING_RELEASE_DELAY_MS
                        )
                    }
                    if (state is OfflinePlayerScreenState.Playback.PlaybackControls) {
                        // Progress is in milliseconds, because update sets the bar's max to
                        // durationMs.
                        onSeekPressedOnPositionMs(progress)
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                positionSeekBar.removeCallbacks(stopTrackingSeekTouchRunnable)
                seekBarTouchMode = true
                seekBarDragging = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seekBarDragging = false
                // Touch mode stays on for the delay after release, so playback updates arriving
                // within 500 ms leave the bar where the user let go.
                positionSeekBar.removeCallbacks(stopTrackingSeekTouchRunnable)
                if (state is OfflinePlayerScreenState.Playback.PlaybackControls) {
                    onSeekReleased()
                }
                positionSeekBar.postDelayed(
                    stopTrackingSeekTouchRunnable,
                    SEEK_TRACKING_RELEASE_DELAY_MS
                )
            }
        })
    }

    fun update(state: OfflinePlayerScreenState) {
        this.state = state
        val playerProgress = (state as? OfflinePlayerScreenState.Playback)?.playback?.progress
        (playerProgress as? PlayerProgress.Vod)?.apply {
            currentTime.text = formatTime(positionMs / 1000)
            duration.text = formatTime(durationMs / 1000)
            // The labels still update during touch mode; only the bar's max, progress and
            // secondary progress are held. Secondary progress is the position plus the buffered
            // amount, for example 60000 + 15000 = 75000.
            if (!seekBarTouchMode) {
                positionSeekBar.max = durationMs
                positionSeekBar.progress = positionMs
                positionSeekBar.secondaryProgress = positionMs + bufferedMs
            }
        }

        (state as? OfflinePlayerScreenState.Playback)?.playback?.apply {
            playPause.setImageResource(if (paused) R.drawable.ic_play else R.drawable.ic_pause)
        }

        val noUiState = state as? OfflinePlayerScreenState.Playback.PlaybackNoUi
        val volumeValue = noUiState?.showVolumeValue
        val brightnessValue = noUiState?.showBrightnessValue
        // Volume wins when both values are set. The container is hidden whenever neither is set,
        // which includes every state other than PlaybackNoUi.
        if (volumeValue != null) {
            propertyChangeImageEmpty.setImageResource(R.drawable.volume_min)
            propertyChangeImageFull.setImageResource(R.drawable.volume_max)
            propertyChangeImageEmpty.progress = volumeValue
            propertyChangeImageFull.progress = volumeValue
            propertyChangeImageContainer.visible = true
        } else if (brightnessValue != null) {
            propertyChangeImageEmpty.setImageResource(R.drawable.brightness_min)
            propertyChangeImageFull.setImageResource(R.drawable.brightness_max)
            propertyChangeImageEmpty.progress = brightnessValue
            propertyChangeImageFull.progress = brightnessValue
            propertyChangeImageContainer.visible = true
        } else {
            propertyChangeImageContainer.visible = false
        }
    }

    companion object {
        /**
         * Time after the last seek-bar touch before playback updates may move the bar again.
         */
        private const val SEEK_TRACKING_RELEASE_DELAY_MS = 500L
    }
}
