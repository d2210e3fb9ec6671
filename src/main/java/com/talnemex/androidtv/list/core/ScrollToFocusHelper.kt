/*
 * Scrolls a RecyclerView, or the NestedScrollView around it, so that a newly focused item is
 * either centered or held at a fixed distance from the start. A focus hook is expected to call
 * onChildFocus. It skips repeat focus on the same adapter position and passes the child to
 * scrollToView. scrollToView works out one distance per axis and picks which view scrolls; only
 * the axis of the chosen orientation gets a nonzero distance. lastFocusedPosition is the only
 * state kept between calls, and postReset clears it in a later message so the same position can
 * scroll again.
 */
package com.talnemex.androidtv.list.core

import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.androidtv.utils.view.ViewHierarchyUtils
import com.talnemex.libcommonutils.ThreadUtils

open class ScrollToFocusHelper(private val initialOffset: Int, private val orientation: Orientation) {

    companion object Factory {
        fun createHorizontal() = ScrollToFocusHelper(0, Orientation.HORIZONTAL)

        /**
         * A negative initialOffset selects centering in formatVerticalRanges, while zero or more
         * keeps the item that many pixels below the start.
         */
        fun createVertical() = ScrollToFocusHelper(-1, Orientation.VERTICAL)

        fun createVerticalWithOffset(offset: Int) = ScrollToFocusHelper(offset, Orientation.VERTICAL)
    }

    /**
     * Read only in the start-aligned vertical mode. It may be changed after construction, but
     * initialOffset alone fixes which mode is used.
     */
    var scrollOffset: Int = initialOffset
    var lastFocusedPosition: Int? = null

    open fun onChildFocus(recyclerView: RecyclerView, child: View, focused: View?) {
        val position = recyclerView.getChildAdapterPosition(child)
        if (focused != null) {
            // Focus moving inside the same item, that is the same adapter position, does not
            // scroll again.
            if (lastFocusedPosition == null || lastFocusedPosition != position) {
                lastFocusedPosition = position
                scrollToView(recyclerView, child, focused)
            }
        }
    }

    fun postReset() {
        ThreadUtils.post { lastFocusedPosition = null }
    }

    private fun scrollToView(parent: RecyclerView, child: View, focused: View) {
        val coordinatorLayout: CoordinatorLayout? = ViewHierarchyUtils.findCoordinatorLayout(parent)
        val nestedScrollView: NestedScrollView? = ViewHierarchyUtils.findNestedScrollView(parent)
        // Either ancestor counts, and the flag switches getViewTop to screen coordinates.
        val insideCoordinatorLayout = coordinatorLayout != null || nestedScrollView != null

        val scrollY = computeVerticalScroll(parent, child, focused, insideCoordinatorLayout)
        val scrollX = computeHorizontalScroll(parent, child)

        if (scrollX != 0 || scrollY != 0) {
            // For vertical lists an outer NestedScrollView scrolls instead of the list. With only
            // a CoordinatorLayout, a non-touch nested scroll is started first so nested-scroll
            // parents are told before the list moves.
            if (nestedScrollView != null && orientation == Orientation.VERTICAL) {
                nestedScrollView.smoothScrollBy(scrollX, scrollY)
            } else if (coordinatorLayout != null && orientation == Orientation.VERTICAL) {
                parent.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_NON_TOUCH)
                parent.smoothScrollBy(scrollX, scrollY)
            } else {
                parent.smoothScrollBy(scrollX, scrollY)
            }
        }
    }

    private fun computeHorizontalScroll(parent: RecyclerView, child: View): Int =
        if (orientation == Orientation.HORIZONTAL) {
            // Subtracting scrollX gives the item's left edge as it is drawn in the list.
            val left = child.left - child.scrollX
            clampToCenter(left, left + child.width, parent.width)
        } else {
            0
        }

    private fun computeVerticalScroll(
        parent: RecyclerView,
        child: View,
        focused: View,
        insideCoordinatorLayout: Boolean
    ): Int =
        if (orientation == Orientation.VERTICAL) {
            val offsetTop = calcTopOffset(child, focused)
            formatVerticalRanges(insideCoordinatorLayout, offsetTop, child, parent)
        } else {
            0
        }

    // Sums the tops of the views from [view] up to (not including) [parent].
    private fun calcTopOffset(parent: View, view: View): Int {
        var offset = 0
        var child = view
        while (parent != child) {
            offset += child.top
            child = child.parent as? View ?: break
        }
        return offset
    }

    private fun formatVerticalRanges(insideCoordinator: Boolean, offsetTop: Int, child: View, parent: RecyclerView): Int {
        // Inside a coordinator or nested scroll view this uses the item's y on screen, otherwise
        // its top inside the list.
        val bottomOffset = if (insideCoordinator) getViewTop(child, true) else getViewTop(child, false)
        // RecyclerView children carry RecyclerView.LayoutParams, which extends MarginLayoutParams,
        // so this cast holds for the list's items.
        val layoutParams = child.layoutParams as ViewGroup.MarginLayoutParams
        // offsetTop adds the focused view's depth inside the item, but bottom still spans only the
        // item's own height from there.
        val top = bottomOffset - child.scrollY - layoutParams.topMargin + offsetTop
        val bottom = top + child.height
        return if (initialOffset < 0) {
            clampToCenter(top, bottom, parent.height)
        } else {
            clampToStart(scrollOffset, top, bottom)
        }
    }

    private fun getViewTop(child: View, insideCoordinator: Boolean): Int =
        if (insideCoordinator) {
            val location = IntArray(2)
            child.getLocationOnScreen(location)
            location[1]
        } else {
            child.top
        }

    // Scroll distance that keeps the range aligned to the given start offset.
    private fun clampToStart(scrollOffset: Int, top: Int, bottom: Int): Int {
        // As long as bottom is not above top, the result comes to top - scrollOffset. For example,
        // with offset 48 a top of 300 scrolls by 252 and a top of 20 scrolls by -28.
        val minValue = minOf(0, top - scrollOffset)
        if (minValue != 0) return minValue

        val maxValue = maxOf(0, bottom - scrollOffset)
        return minOf(top - scrollOffset, maxValue)
    }

    // Scroll distance that centers the range inside the parent size.
    private fun clampToCenter(top: Int, bottom: Int, parent: Int): Int {
        // Example: a parent of 1000 and an item 200 tall at 600 give a margin of 400 and a scroll
        // of 200, which puts the item at 400..600. When bottom is not above top the result always
        // equals top - margin, and it is negative when the item sits above center.
        val margin = (parent - (bottom - top)) / 2
        val minValue = minOf(0, top - margin)
        if (minValue != 0) return minValue

        val maxValue = maxOf(0, bottom - margin)
        return minOf(top - margin, maxValue)
    }

    enum class Orientation {
        VERTICAL, HORIZONTAL
    }
}
