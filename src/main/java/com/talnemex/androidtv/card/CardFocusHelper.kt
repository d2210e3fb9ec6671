/*
 * Scales up and raises the elevation of a card view while it has focus. A focus listener set in
 * the constructor starts one of two 200 ms animators, which move a shared progress value from 0 to
 * 1 or from 1 to 0. Each animation frame derives both elevation and scale from that progress. The
 * focused scale can be changed later and is then applied at once or through a short view
 * animation.
 */
package com.talnemex.androidtv.card

import android.animation.ValueAnimator
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.animation.AccelerateDecelerateInterpolator
import com.talnemex.leanback.R

class CardFocusHelper(
        private val view: View,
        private var focusedScale: Float = 1.1f,
        attachHelper: Boolean = true,
        private val animateScale: Boolean = false,
        private val selectable: Boolean = false,
        onFocusChanged: (Boolean) -> Unit = {}
) {

    private val resources = view.context.resources
    private val baseElevation = view.elevation
    private val elevationBonus = resources.getDimensionPixelOffset(R.dimen.card_focused_elevation_bonus).toFloat()
    // 0 when unfocused, 1 when fully focused
    private var progress: Float = 0f
    private var focused = false
    private var scaleAnimation: ViewPropertyAnimator? = null

    // Scale is interpolated between 1 and focusedScale by progress, so an unfocused card stays at
    // 1; with 1.1 and progress 0.5 it is 1.05.
    private fun computeScale() = 1f + (focusedScale - 1f) * progress

    // The reference is cleared when the animation ends, so the focus listener only cancels one
    // that is still running.
    private fun animateToScale() {
        scaleAnimation = view
                .animate()
                .scaleX(computeScale())
                .scaleY(computeScale())
                .setDuration(50)
                .withEndAction { scaleAnimation = null }
        scaleAnimation?.start()
    }

    // Each frame updates progress, and so elevation, before the scale is applied.
    private val focusInAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        addUpdateListener {
            setProgress(it.animatedValue as Float)
            applyScale()
        }
        interpolator = AccelerateDecelerateInterpolator()
        duration = 200
    }

    private val focusOutAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
        addUpdateListener {
            setProgress(it.animatedValue as Float)
            applyScale()
        }
        interpolator = AccelerateDecelerateInterpolator()
        duration = 200
    }

    private var progressAnimator: ValueAnimator? = null

    // Only a real change is applied, and it is scaled by the current progress, so the new value
    // has no visible effect on an unfocused card.
    fun setFocusedScale(scale: Float) {
        if (focusedScale != scale) {
            focusedScale = scale
            if (animateScale)
                animateToScale() else applyScale()
        }
    }

    init {
        view.elevation = baseElevation

        view.setOnFocusChangeListener { _, hasFocus ->
            if (focused != hasFocus) {
                scaleAnimation?.cancel()
                scaleAnimation = null
                focused = hasFocus
                progressAnimator?.cancel()
                progressAnimator = (if (focused) focusInAnimator else focusOutAnimator).apply { start() }
            }
            // Selection and the callback run on every focus event, even one that repeats the
            // current state.
            updateSelected(hasFocus)
            onFocusChanged.invoke(hasFocus)
        }
        if (selectable)
            view.isSelected = true
        if (attachHelper)
            CardViewHelper(view)
    }

    private fun setProgress(value: Float) {
        this.progress = value
        // With a bonus of 8 px and progress 0.5, elevation is the base plus 4 px.
        view.elevation = baseElevation + elevationBonus * value
    }

    // selectable cards stay selected all the time
    private fun updateSelected(value: Boolean) {
        if (!selectable) {
            view.forceLayout()
            view.isSelected = value
        }
    }

    private fun applyScale() {
        view.scaleX = computeScale()
        view.scaleY = computeScale()
    }
}
