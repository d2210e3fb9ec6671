package com.talnemex.leanback.utils

import android.animation.Animator
import android.animation.ValueAnimator
import android.transition.Transition
import android.transition.TransitionValues
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView

/**
 * Animates the text size of the target TextViews from the start scene's size to the end scene's.
 * Meant to run with a start delay beside a ChangeBounds, so the text grows once the view has moved.
 */
class DelayedTransition : Transition() {
    private fun captureValues(values: TransitionValues) {
        (values.view as? TextView)?.let { values.values[PROP_TEXT_SIZE] = it.textSize }
    }

    override fun captureStartValues(transitionValues: TransitionValues) = captureValues(transitionValues)

    override fun captureEndValues(transitionValues: TransitionValues) = captureValues(transitionValues)

    override fun getTransitionProperties(): Array<String> = arrayOf(PROP_TEXT_SIZE)

    override fun createAnimator(sceneRoot: ViewGroup, startValues: TransitionValues?, endValues: TransitionValues?): Animator? {
        val view = endValues?.view as? TextView ?: return null
        val from = startValues?.values?.get(PROP_TEXT_SIZE) as? Float ?: return null
        val to = endValues.values[PROP_TEXT_SIZE] as? Float ?: return null
        if (from == to) return null
        // The view starts at the old size and reaches the new one when the animation ends.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, from)
        return ValueAnimator.ofFloat(from, to).apply {
            addUpdateListener { view.setTextSize(TypedValue.COMPLEX_UNIT_PX, it.animatedValue as Float) }
        }
    }

    companion object {
        private const val PROP_TEXT_SIZE = "talnemex:delayedTransition:textSize"
    }
}
