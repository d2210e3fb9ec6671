/*
 * Tab strip for focus navigation that offers only the selected tab when focus arrives from above
 * or below. It offers nothing at all while the strip is not visible on screen. A right move that
 * finds no further target inside the strip is stopped instead of leaving it.
 */
package com.talnemex.widgets

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.FocusFinder
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

/**
 * TabLayout which passes focus to the selected tab when entered vertically.
 */
class TabLayoutFocusSelected @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : TabLayoutBase(context, attrs, defStyleAttr) {
    init {
        // The strip itself takes focus only when no tab accepts it.
        descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
    }

    private fun getTabViewAt(position: Int) = getTabAt(position)?.view

    private fun isVisibleOnScreen(view: View?) = view?.isShown == true && Rect().let { visibleRect ->
        view.getGlobalVisibleRect(visibleRect)
        val screenDisplay = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val size = DisplayMetrics().apply { screenDisplay.getMetrics(this) }
        // The visible rectangle is clipped to the display size, and intersect returns false when
        // the two do not overlap.
        visibleRect.intersect(Rect(0, 0, size.widthPixels, size.heightPixels))
    }

    override fun addFocusables(views: ArrayList<View>, direction: Int, focusableMode: Int) {
        if (!isVisibleOnScreen(this)) return
        when (direction) {
            // If no selected tab view exists, the code falls through to the default focusables.
            View.FOCUS_DOWN, View.FOCUS_UP -> getTabViewAt(selectedTabPosition)?.let {
                views.add(it)
                return
            }
        }

        super.addFocusables(views, direction, focusableMode)
    }

    override fun focusSearch(focused: View, direction: Int): View? = FocusFinder.getInstance()
            .findNextFocus(this, focused, direction) ?: when (direction) {
        // Returning null keeps focus on the current tab rather than moving it out to the right.
        View.FOCUS_RIGHT -> null
        else -> super.focusSearch(focused, direction)
    }
}
