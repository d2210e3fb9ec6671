/*
 * Switches the system bars between an immersive hidden layout and a visible one according to the
 * screen state, and routes touches that land on a full-screen overlay. update() stores the latest
 * state, applies the matching flags to rootView and shows the overlay only during playback. The
 * listeners set up in init read that stored state, so they react only after update() has been
 * called at least once. While playback runs without UI, taps show the controls and vertical swipes
 * adjust brightness or volume; in other states overlay touches are passed on to the controls, then
 * to the related content.
 */
package com.talnemex.smartphone.screens.offlineplayer.holders

import android.annotation.SuppressLint
import android.os.Build
import android.support.constraint.ConstraintLayout
import android.support.v4.view.GestureDetectorCompat
import android.support.v4.widget.NestedScrollView
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.smartphone.screens.offlineplayer.OfflinePlayerScreenState
import kotlin.math.abs

class SystemUiVisibilityHolder(
    private val rootView: View,
    private val showControls: () -> Unit,
    private val hideControls: () -> Unit,
    private val changeBrightnessBy: (Float) -> Unit,
    private val changeVolumeBy: (Float) -> Unit
) {
    /**
     * The setter writes to rootView only when the flags actually change, so repeated update()
     * calls with the same state do not re-apply them; the initializer bypasses the setter, which
     * is why init assigns the flags explicitly.
     */
    private var currentSystemUiVisibility = systemUiVisible
        set(value) {
            if (field != value) {
                field = value
                rootView.systemUiVisibility = value
            }
        }

    private val touchHandlingOverlay: View = rootView.findViewById(R.id.touchHandlingOverlay)
    private val relatedContentContainer: NestedScrollView = rootView.findViewById(R.id.relatedContentContainer)
    private val controlsContainer: ConstraintLayout = rootView.findViewById(R.id.controlsContainer)

    private var state: OfflinePlayerScreenState? = null

    fun update(state: OfflinePlayerScreenState) {
        this.state = state

        // Only PlaybackNoUi hides the bars; every other state, including PlaybackControls, uses
        // the visible flags.
        currentSystemUiVisibility = when (state) {
            is OfflinePlayerScreenState.Playback.PlaybackNoUi -> systemUiHidden
            else -> systemUiVisible
        }

        touchHandlingOverlay.setVisible(state is OfflinePlayerScreenState.Playback)
    }

    init {
        rootView.systemUiVisibility = currentSystemUiVisibility

        rootView.setOnSystemUiVisibilityChangeListener {
            // A cleared FULLSCREEN bit means the bars came back on their own, for example after an
            // edge swipe; in no-UI playback this shows the controls so the screen state matches
            // the bars.
            val isVisible = (it and View.SYSTEM_UI_FLAG_FULLSCREEN) == 0

            val currentState = state
            if (isVisible && currentState is OfflinePlayerScreenState.Playback.PlaybackNoUi) {
                showControls()
            }
        }

        controlsContainer.setOnClickListener {
            val currentState = state
            // Tapping the controls area itself hides the controls, but only while they are shown.
            if (currentState is OfflinePlayerScreenState.Playback.PlaybackControls) {
                hideControls()
            }
        }

        val gestureDetector = GestureDetectorCompat(rootView.context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
                if (e1 == null || e2 == null) return false

                // Only gestures that have moved more vertically than horizontally since the first
                // touch count as adjustments.
                if (state is OfflinePlayerScreenState.Playback.PlaybackNoUi && abs(e1.x - e2.x) < abs(e1.y - e2.y)) {
                    // distanceY is the previous y minus the current y, so moving up gives a
                    // positive value, and half the overlay height maps to 1.0; with an overlay
                    // 1000 px high, a 50 px upward step gives 0.1.
                    val diff = distanceY / (touchHandlingOverlay.height / 2)

                    // Vertical swipe: left half adjusts brightness, right half adjusts volume
                    if (e1.x < touchHandlingOverlay.width / 2) {
                        changeBrightnessBy(diff)
                    } else {
                        changeVolumeBy(diff)
                    }
                }
                return true
            }

            override fun onSingleTapUp(e: MotionEvent?): Boolean {
                if (state is OfflinePlayerScreenState.Playback.PlaybackNoUi) {
                    showControls()
                }
                return true
            }
        })

        touchHandlingOverlay.setOnTouchListener { _, event ->
            if (state is OfflinePlayerScreenState.Playback.PlaybackNoUi) {
                // The overlay consumes every event in this mode so it keeps receiving the whole
                // gesture stream.
                gestureDetector.onTouchEvent(event)
                true
            } else {
                // The controls get the event first and the related content only if the controls do
                // not handle it; an exception thrown during dispatch is treated as not handled.
                runCatching {
                    controlsContainer.dispatchTouchEvent(event) || relatedContentContainer.dispatchTouchEvent(event)
                }.getOrNull() ?: false
            }
        }
    }

    companion object {
        @SuppressLint("InlinedApi")
        private val systemUiImmersiveCompat =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                /**
                 * Before KitKat this is 0, so OR-ing it into systemUiHidden leaves the other flags
                 * unchanged.
                 */
                View.SYSTEM_UI_FLAG_IMMERSIVE
            else
                0

        @SuppressLint("InlinedApi")
        private val systemUiHidden = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                systemUiImmersiveCompat

        /**
         * The layout flags are shared with systemUiHidden, so content stays laid out under the
         * bars in both modes and does not shift when the bars toggle.
         */
        private val systemUiVisible = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }
}
