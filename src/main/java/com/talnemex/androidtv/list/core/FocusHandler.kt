package com.talnemex.androidtv.list.core

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.kotlin.extensions.view.children

/**
 * Keeps a list's focus on one position: focus that enters the list goes back to the item last
 * focused (or the one set with setFocusPosition). With edgeFocusEnabled, moving towards an item
 * not laid out yet keeps focus where it is until the list has scrolled to it, so focus can't jump
 * out of the list, nor past its last item; with clampFocus, focus stays on the first and last items
 * instead of leaving the list past them. In a one-column list, a move along it from a view nested in an item (a card
 * in a row) goes to the neighbouring item.
 */
class FocusHandler(
    private val recyclerView: RecyclerView,
    private val edgeFocusEnabled: Boolean = false,
    private val clampFocus: Boolean = false
) {
    private var focusPosition: Int = 0

    /** A focused list moves its focus to [position]; null only resets it: focus that enters later goes to the first item that takes it. */
    fun setFocusPosition(position: Int?) {
        focusPosition = position ?: RecyclerView.NO_POSITION
        if (position != null && recyclerView.hasFocus()) {
            recyclerView.layoutManager?.findViewByPosition(focusPosition)?.requestFocus()
                ?: recyclerView.scrollToPosition(focusPosition)
        }
    }

    fun onFocusedPositionChanged(position: Int) {
        if (position != RecyclerView.NO_POSITION) focusPosition = position
    }

    /** Focus from outside the list is offered only the item at the focus position (after a reset the first that takes it), when it is laid out. */
    fun addFocusables(views: ArrayList<View>, direction: Int): Boolean {
        if (recyclerView.hasFocus()) return false
        val view = (if (focusPosition == RecyclerView.NO_POSITION) recyclerView.children.firstOrNull { it.isFocusable }
            else recyclerView.layoutManager?.findViewByPosition(focusPosition)) ?: return false
        if (!view.isFocusable) return false
        views.add(view)
        return true
    }

    /** Focus goes to the item at the focus position or, when that one takes none (a header), to the first that does. */
    fun shouldHandleRequestFocus(): Boolean =
        recyclerView.layoutManager?.findViewByPosition(focusPosition)?.requestFocus() == true ||
            (0 until recyclerView.childCount).any { recyclerView.getChildAt(it).requestFocus() }

    fun interceptFocusSearch(focused: View, direction: Int): View? {
        val layoutManager = recyclerView.layoutManager ?: return null
        val child = recyclerView.findContainingItemView(focused) ?: return null
        val position = recyclerView.getChildAdapterPosition(child)
        if (position == RecyclerView.NO_POSITION) return null
        val step = stepOf(layoutManager, direction) ?: return null
        val next = position + step
        return when {
            // Past the last item edge focus keeps the focus too; before the first it leaves the list (LEFT to the menu).
            next < 0 || next >= layoutManager.itemCount -> if (clampFocus || (edgeFocusEnabled && next > 0)) focused else null
            edgeFocusEnabled && layoutManager.findViewByPosition(next) == null -> {
                recyclerView.smoothScrollToPosition(next)
                focused
            }
            // A card inside an item (a row of cards) moves to the next item, which gives the focus to its remembered card.
            focused !== child && ((layoutManager as? GridLayoutManager)?.spanCount ?: 1) == 1 ->
                layoutManager.findViewByPosition(next)?.takeIf { it.hasFocusable() }
            else -> null
        }
    }

    /** How far a move in direction goes along the list, or null for a move across it. */
    private fun stepOf(layoutManager: RecyclerView.LayoutManager, direction: Int): Int? {
        val horizontal = (layoutManager as? LinearLayoutManager)?.orientation == RecyclerView.HORIZONTAL
        val rtl = recyclerView.layoutDirection == View.LAYOUT_DIRECTION_RTL
        return when (direction) {
            View.FOCUS_LEFT -> if (horizontal) (if (rtl) 1 else -1) else null
            View.FOCUS_RIGHT -> if (horizontal) (if (rtl) -1 else 1) else null
            View.FOCUS_UP -> if (horizontal) null else -1
            View.FOCUS_DOWN -> if (horizontal) null else 1
            else -> null
        }
    }
}
