/*
 * Switches the controls container between four constraint sets and animates each switch. The base
 * set is copied from the container's own constraints. The toolbar-only set adds the toolbar and
 * shadow. The playback and blocking sets each build on the toolbar-only set, adding the bottom and
 * middle controls or the blocking overlay. update() maps a screen state to one of these sets and
 * applies it under the shared transition only when it differs from the current set.
 */
package com.talnemex.smartphone.screens.offlineplayer.holders

import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.transition.ChangeBounds
import android.support.transition.Fade
import android.support.transition.Slide
import android.support.transition.TransitionManager
import android.support.transition.TransitionSet
import androidx.appcompat.widget.Toolbar
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.talnemex.eventbasedplayer.state.PlayerProgress
import com.talnemex.kotlin.extensions.constraint.from
import com.talnemex.smartphone.R
import com.talnemex.smartphone.screens.offlineplayer.OfflinePlayerScreenState

class ControlsAnimator(private val rootView: ViewGroup) {
    private val controlsContainer = rootView.findViewById<ConstraintLayout>(R.id.controlsContainer)
    private val bottomControls = rootView.findViewById<ConstraintLayout>(R.id.bottomControls)
    private val toolbar = rootView.findViewById<Toolbar>(R.id.toolbar)
    private val middleControls = rootView.findViewById<LinearLayout>(R.id.middleControls)
    private val timedText = rootView.findViewById<TextView>(R.id.timedText)
    private val bufferingLabel = rootView.findViewById<TextView>(R.id.bufferingLabel)
    private val blockingOverlay = rootView.findViewById<LinearLayout>(R.id.blockingOverlay)
    private val shadow = rootView.findViewById<View>(R.id.controlsShadow)

    /**
     * Slide brings the toolbar in from the top, ChangeBounds moves the timed text, bottom controls
     * and buffering label, and Fade handles the shadow, middle controls and indicator container.
     * Because bottomControls and timedText are targets of both ChangeBounds and Fade, they move
     * and fade together.
     */
    private val transition = TransitionSet()
        .addTransition(Slide(Gravity.TOP).addTarget(toolbar))
        .addTransition(ChangeBounds().addTarget(timedText).addTarget(bottomControls).addTarget(bufferingLabel))
        .addTransition(Fade().addTarget(shadow).addTarget(middleControls).addTarget(bottomControls).addTarget(timedText).addTarget(rootView.findViewById<FrameLayout>(R.id.propertyChangeImageContainer)))

    private val noUiSet = ConstraintSet().from(controlsContainer)

    private val toolbarOnlySet = ConstraintSet().from(noUiSet) {
        show(toolbar, shadow)
    }

    private val playbackControlsSet = ConstraintSet().from(toolbarOnlySet) {
        show(bottomControls, middleControls)
    }

    private val blockingOverlaySet = ConstraintSet().from(toolbarOnlySet) {
        show(blockingOverlay)
    }

    /**
     * The toolbar-only set is applied at construction, so the container starts in that layout
     * before the first update.
     */
    private var currentSet = toolbarOnlySet.apply {
        applyTo(controlsContainer)
    }

    fun update(state: OfflinePlayerScreenState) {
        val newLayout = when (state) {
            is OfflinePlayerScreenState.Playback.PlaybackControls -> {
                // Live progress gets only the toolbar, even in the playback-controls state.
                if (state.playback?.progress == PlayerProgress.Live) {
                    toolbarOnlySet
                } else {
                    playbackControlsSet
                }
            }
            is OfflinePlayerScreenState.Blocked -> blockingOverlaySet
            is OfflinePlayerScreenState.Playback.PlaybackNoUi -> noUiSet
            else -> toolbarOnlySet
        }
        // A transition starts only on an actual change, so repeated updates with the same state
        // don't restart the animation. beginDelayedTransition has to run before applyTo so that
        // the layout change is captured and animated.
        if (currentSet != newLayout) {
            currentSet = newLayout
            TransitionManager.beginDelayedTransition(rootView, transition)
            currentSet.applyTo(controlsContainer)
        }
    }
}
