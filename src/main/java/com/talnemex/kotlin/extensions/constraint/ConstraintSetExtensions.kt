package com.talnemex.kotlin.extensions.constraint

import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.view.View

/** Changes made to a constraint set after it is taken from a layout or another set. */
class ConstraintSetChanges(private val set: ConstraintSet) {
    /** Makes the views visible. */
    fun show(vararg views: View) = views.forEach { set.setVisibility(it.id, View.VISIBLE) }
}

/** Takes the constraints of the layout's children, then applies [changes]. */
fun ConstraintSet.from(layout: ConstraintLayout, changes: ConstraintSetChanges.() -> Unit = {}): ConstraintSet =
    apply {
        clone(layout)
        ConstraintSetChanges(this).changes()
    }

/** Takes the constraints of another set, then applies [changes]. */
fun ConstraintSet.from(set: ConstraintSet, changes: ConstraintSetChanges.() -> Unit = {}): ConstraintSet =
    apply {
        clone(set)
        ConstraintSetChanges(this).changes()
    }
