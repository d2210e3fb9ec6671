/*
 * A CoordinatorLayout that keeps directional focus moves inside itself when possible and enters
 * its content by vertical position.
 */
package com.talnemex.androidtv.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.FocusFinder
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout

class NavigationCoordinatorLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : CoordinatorLayout(context, attrs, defStyleAttr) {
    private val focusTarget: ViewGroup? = null
    /**
     * Searches only this layout's descendants first and asks the parent only when nothing is
     * found.
     */
    override fun focusSearch(focused: View?, direction: Int): View? =
        FocusFinder.getInstance().findNextFocus(this, focused, direction) ?: super.focusSearch(focused, direction)

    override fun onRequestFocusInDescendants(direction: Int, previouslyFocusedRect: Rect?): Boolean {
        // Backward/forward requests are searched upwards/downwards
        val trueDirection = when (direction) {
            View.FOCUS_BACKWARD -> View.FOCUS_UP
            View.FOCUS_FORWARD -> View.FOCUS_DOWN
            else -> direction
        }
        // Searches from a zero-width rect at x=0 spanning the previous rect's top and bottom, or
        // 0..0 when there is none. It returns false when no view is found.
        return FocusFinder.getInstance().findNextFocusFromRect(
            (focusTarget?.takeIf { it.isAttachedToWindow } ?: this),
            Rect(0, previouslyFocusedRect?.top ?: 0, 0, previouslyFocusedRect?.bottom ?: 0),
            trueDirection
        )?.requestFocus(trueDirection, previouslyFocusedRect)
            ?: false
    }
}
