package com.talnemex.kotlin.extensions.view

import android.view.View
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.TransitionManager

/**
 * Per-child constraint sets of a ConstraintLayout: each starts as a copy of the layout's
 * constraints at setup time, changed by its block.
 */
class ChildConstraints(private val layout: ConstraintLayout) {
    internal val sets = mutableListOf<Pair<View, ConstraintSet>>()

    fun constrain(child: View, block: ConstraintSet.() -> Unit) {
        sets += child to ConstraintSet().apply {
            clone(layout)
            block()
        }
    }
}

/**
 * When focus moves into one of the children given to [ChildConstraints.constrain], the layout
 * changes, animated, to that child's constraint set.
 */
fun ConstraintLayout.applyConstraints(block: ChildConstraints.() -> Unit) {
    val sets = ChildConstraints(this).apply(block).sets
    var applied: ConstraintSet? = null
    viewTreeObserver.addOnGlobalFocusChangeListener(ViewTreeObserver.OnGlobalFocusChangeListener { _, newFocus ->
        val set = newFocus?.let { focused -> sets.firstOrNull { (child, _) -> focused.isInside(child) }?.second }
        if (set != null && set !== applied) {
            applied = set
            TransitionManager.beginDelayedTransition(this)
            set.applyTo(this)
        }
    })
}

private fun View.isInside(ancestor: View): Boolean {
    var view: View? = this
    while (view != null) {
        if (view === ancestor) return true
        view = view.parent as? View
    }
    return false
}

/** Places views relative to each other in a set copied from a layout. */
class ConstraintSetModifier(private val set: ConstraintSet) {
    /** [view]'s top goes to [anchor]'s bottom. */
    fun placeBelow(view: View, anchor: View) {
        set.clear(view.id, ConstraintSet.BOTTOM)
        set.connect(view.id, ConstraintSet.TOP, anchor.id, ConstraintSet.BOTTOM)
    }

    /** [view]'s bottom goes to [anchor]'s top. */
    fun placeAbove(view: View, anchor: View) {
        set.clear(view.id, ConstraintSet.TOP)
        set.connect(view.id, ConstraintSet.BOTTOM, anchor.id, ConstraintSet.TOP)
    }
}

/** Copies [layout]'s constraints into this set and changes them with [block]; applyTo shows them. */
fun ConstraintSet.modify(layout: ConstraintLayout, block: ConstraintSetModifier.() -> Unit) {
    clone(layout)
    ConstraintSetModifier(this).block()
}
