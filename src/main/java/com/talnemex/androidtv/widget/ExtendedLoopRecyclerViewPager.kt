/*
 * Extends the looping pager so that focus entering it can be routed through a
 * FocusAwareLayoutManager, and so that moving right searches only inside the pager.
 * setLayoutManager caches the manager when it has that type, and onRequestFocusInDescendants uses
 * it.
 */
package com.talnemex.androidtv.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.FocusFinder
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.talnemex.androidtv.list.core.FocusAwareLayoutManager

@Suppress("unused")
class ExtendedLoopRecyclerViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : com.lsjwzh.widget.recyclerviewpager.androidx.LoopRecyclerViewPager(context, attrs, defStyleAttr) {
    private var loopLayoutManager: FocusAwareLayoutManager? = null

    /**
     * FocusFinder with this view as root looks only among the pager's descendants, so it returns
     * null rather than leaving the pager when no view lies to the right.
     */
    override fun focusSearch(focused: View, direction: Int): View? = if (direction == View.FOCUS_RIGHT)
        FocusFinder.getInstance().findNextFocus(this, focused, direction)
    else
        super.focusSearch(focused, direction)

    override fun onRequestFocusInDescendants(direction: Int, previouslyFocusedRect: Rect?): Boolean {
        // The default handling applies when no FocusAwareLayoutManager is set.
        return loopLayoutManager?.onRequestFocus(direction, previouslyFocusedRect) ?: super.onRequestFocusInDescendants(direction, previouslyFocusedRect)
    }

    override fun setLayoutManager(layoutManager: RecyclerView.LayoutManager?) {
        // Any other manager type, or null, clears the cache.
        loopLayoutManager = layoutManager as? FocusAwareLayoutManager
        super.setLayoutManager(layoutManager)
    }
}
