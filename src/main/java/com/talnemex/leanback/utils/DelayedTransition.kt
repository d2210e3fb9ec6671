package com.talnemex.leanback.utils

import android.animation.Animator
import android.animation.ValueAnimator
import android.transition.Transition
import android.transition.TransitionValues
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView

/**
 * Animates the text size of the target text views between the sizes captured at the start and at
 * the end of the transition; with a start delay it runs after the bounds have begun to move.
 */
class DelayedTransition : Transition() {

    private fun captureValues(values: TransitionValues) {
        (values.view as? TextView)?.let { values.values[TEXT_SIZE] = it.textSize }
    }

    override fun captureStartValues(transitionValues: TransitionValues) = captureValues(transitionValues)

    override fun captureEndValues(transitionValues: TransitionValues) = captureValues(transitionValues)

    override fun getTransitionProperties(): Array<String> = arrayOf(TEXT_SIZE)

    override fun createAnimator(sceneRoot: ViewGroup, startValues: TransitionValues?, endValues: TransitionValues?): Animator? {
        val view = endValues?.view as? TextView ?: return null
        val start = startValues?.values?.get(TEXT_SIZE) as? Float ?: return null
        val end = endValues.values[TEXT_SIZE] as? Float ?: return null
        if (start == end) return null
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, start)
        return ValueAnimator.ofFloat(start, end).apply {
            addUpdateListener { view.setTextSize(TypedValue.COMPLEX_UNIT_PX, it.animatedValue as Float) }
        }
    }

    companion object {
        private const val TEXT_SIZE = "talnemex:delayedTransition:textSize"
    }
}
