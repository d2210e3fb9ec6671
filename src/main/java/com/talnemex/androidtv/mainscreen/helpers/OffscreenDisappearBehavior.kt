/*
 * Slides a view up off the top of its parent to hide it and back down to show it, keeping a
 * four-step state so that repeated requests during a slide do not restart it. setVisible turns the
 * request and the current state into a target state, and transitionTo starts the matching
 * animation, whose end action settles the state. With hideEnabled false the view only slides, and
 * its visibility flag is left alone.
 */
package com.talnemex.androidtv.mainscreen.helpers

import android.view.View
import android.view.animation.LinearInterpolator
import com.talnemex.kotlin.extensions.view.isVisible
import com.talnemex.kotlin.extensions.view.setVisible

class OffscreenDisappearBehavior(
        private val targetView: View,
        private val hideEnabled: Boolean = true
) {
    var state: State = if (targetView.isVisible) State.VISIBLE else State.HIDDEN
        private set

    /**
     * From HIDDEN or DISAPPEARING, a show request yields APPEARING, while from VISIBLE it stays
     * VISIBLE; the resting states are reached only by the end actions.
     */
    private fun resolveState(from: State, visible: Boolean) = if (visible) {
        if (from != State.VISIBLE) State.APPEARING else State.VISIBLE
    } else {
        if (from != State.HIDDEN) State.DISAPPEARING else State.HIDDEN
    }

    private fun transitionTo(to: State) {
        if (state != to) {
            state = to
            when (to) {
                State.VISIBLE -> applyVisibility(true)
                State.APPEARING -> animateAppear()
                State.DISAPPEARING -> animateDisappear()
                State.HIDDEN -> applyVisibility(false)
            }
        }
    }

    private fun applyVisibility(visible: Boolean) {
        if (hideEnabled) {
            targetView.setVisible(visible)
        }
    }

    /**
     * The view moves up by its bottom coordinate, so bottom 120 gives translationY -120. If an
     * appear animation starts first, it replaces this one and this end action never runs.
     */
    private fun animateDisappear() {
        targetView.translationY = 0f
        state = State.DISAPPEARING
        targetView.animate()
                .translationY(-targetView.bottom.toFloat())
                .setStartDelay(0)
                .setDuration(100)
                .setInterpolator(LinearInterpolator())
                .withEndAction {
                    applyVisibility(false)
                    state = State.HIDDEN
                }
                .start()
    }

    /**
     * The view is placed at the hidden offset before it is made visible, so it never shows in
     * place before sliding down.
     */
    private fun animateAppear() {
        state = State.APPEARING
        targetView.translationY = -targetView.bottom.toFloat()
        applyVisibility(true)
        targetView.animate()
                .translationY(0f)
                .setStartDelay(150)
                .setDuration(100)
                .setInterpolator(LinearInterpolator())
                .withEndAction {
                    state = State.VISIBLE
                }
                .start()
    }

    fun setVisible(visible: Boolean) {
        val newState = resolveState(state, visible)
        if (state != newState) {
            transitionTo(newState)
        }
    }

    enum class State {
        VISIBLE, APPEARING, DISAPPEARING, HIDDEN
    }
}
