package com.talnemex.kotlin.extensions.recyclerview

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import kotlin.reflect.KClass

/** Changed items are rebound in place, without the cross-fade. */
fun RecyclerView.disableDefaultChangeAnimation() {
    (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
}

fun RecyclerView.setupDefaults() = disableDefaultChangeAnimation()

/**
 * Leaves [size] px after each item in the list's direction (a grid: right and below), not after
 * the last one unless [includeLast]; with [holderClasses], only after items shown by those holders.
 */
fun RecyclerView.addDivider(
    size: Int,
    holderClasses: Set<KClass<out RecyclerView.ViewHolder>>? = null,
    includeLast: Boolean = false
) = addItemDecoration(object : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val holder = parent.getChildViewHolder(view)
        if (holderClasses != null && holderClasses.none { it.isInstance(holder) }) return
        val lm = parent.layoutManager ?: return
        val grid = lm is GridLayoutManager
        val position = parent.getChildAdapterPosition(view)
        if (!grid && !includeLast && position == state.itemCount - 1) return
        val horizontal = grid || lm.canScrollHorizontally()
        val vertical = grid || lm.canScrollVertically()
        val rtl = parent.layoutDirection == View.LAYOUT_DIRECTION_RTL
        outRect.set(if (horizontal && rtl) size else 0, 0, if (horizontal && !rtl) size else 0, if (vertical) size else 0)
    }
})

fun RecyclerView.clearDecorations() {
    while (itemDecorationCount > 0) removeItemDecorationAt(0)
}

/** Calls [listener] whenever a scroll or layout leaves the list at its end. */
fun RecyclerView.addOnEndReachedListener(listener: () -> Unit) {
    addOnEdgeReachedListener(1, listener)
}

/** As [addOnEndReachedListener], in place of the listener set before (kept on the list); without [onLayout], on a scroll only. */
fun RecyclerView.setOnEndReachedListener(onLayout: Boolean = true, listener: () -> Unit) {
    (getTag(com.talnemex.leanback.R.id.end_reached_listener) as? RecyclerView.OnScrollListener)?.let { removeOnScrollListener(it) }
    setTag(com.talnemex.leanback.R.id.end_reached_listener, addOnEdgeReachedListener(1, listener, onLayout))
}

/**
 * Calls [listener] whenever a scroll, or the focus moving into or inside the list, leaves the list at its start: the
 * user's move there, not a layout (a new list laid out at its start).
 */
fun RecyclerView.addOnStartReachedListener(listener: () -> Unit) {
    addOnEdgeReachedListener(-1, listener, onLayout = false)
    viewTreeObserver.addOnGlobalFocusChangeListener { _, focused ->
        if (focused != null && findContainingItemView(focused) != null && isAtEdge(-1)) listener()
    }
}

private fun RecyclerView.isAtEdge(direction: Int): Boolean {
    val horizontal = layoutManager?.canScrollHorizontally() == true
    val canScroll = if (horizontal) canScrollHorizontally(direction) else canScrollVertically(direction)
    return !canScroll && adapter?.itemCount ?: 0 > 0
}

private fun RecyclerView.addOnEdgeReachedListener(direction: Int, listener: () -> Unit, onLayout: Boolean = true) =
    object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if ((onLayout || dx != 0 || dy != 0) && recyclerView.isAtEdge(direction)) listener()
        }
    }.also { addOnScrollListener(it) }

/** Replaces the list's decorations with the standard spacing between items. */
fun RecyclerView.addDecorations() {
    clearDecorations()
    addDivider(resources.getDimensionPixelSize(com.talnemex.leanback.R.dimen.grid_items_divider_size))
}
