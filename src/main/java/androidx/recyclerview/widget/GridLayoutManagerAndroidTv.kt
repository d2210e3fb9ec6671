/*
 * A grid layout manager for TV that hands focus decisions to a FocusHandler and scroll-on-focus to
 * a ScrollToFocusHelper. The handler is rebuilt whenever the RecyclerView is set, and the focus
 * overrides delegate to it, returning false or null when there is none. While the list is attached
 * to a window, a global focus listener resets the scroll helper once focus leaves the list. The
 * same listener fires the registered callbacks when the newly focused item is near the end of the
 * data.
 */
package androidx.recyclerview.widget

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import com.talnemex.androidtv.list.core.FocusAwareLayoutManager
import com.talnemex.androidtv.list.core.FocusHandler
import com.talnemex.androidtv.list.core.ScrollToFocusHelper
import java.util.Collections
import java.util.IdentityHashMap

class GridLayoutManagerAndroidTv(
    context: Context,
    spanCount: Int,
    private val focusScrollHelper: ScrollToFocusHelper,
    private val disableFocusSearch: Boolean = true,
    private val handlerFactory: ((RecyclerView) -> FocusHandler)? = null
) : GridLayoutManager(context, spanCount), FocusAwareLayoutManager {

    private var focusHandler: FocusHandler? = null
    /**
     * Lambdas are kept by identity, so the same instance is stored once, but two separate lambdas
     * with equal behaviour are both kept.
     */
    private val listeners: MutableSet<() -> Unit> =
        Collections.newSetFromMap(IdentityHashMap<() -> Unit, Boolean>())

    private val focusListener = object : ViewTreeObserver.OnGlobalFocusChangeListener {
        private var hadFocus: Boolean = false

        // Called for every focus change in the window, not just inside this list, so it compares
        // this list's focus state with the previous call.
        override fun onGlobalFocusChanged(oldFocus: View?, newFocus: View?) {
            val hasFocus = mRecyclerView.hasFocus()
            // The reset is posted only on the change from focused to unfocused, not on every
            // change while the list stays unfocused.
            if (!hasFocus && hadFocus) {
                focusScrollHelper.postReset()
            }
            hadFocus = hasFocus
            newFocus?.let { notifyNearEnd(it) }
        }
    }

    // Notifies listeners once focus reaches the last four rows of the grid.
    private fun notifyNearEnd(view: View) {
        if (listeners.isNotEmpty() && view.parent is RecyclerView) {
            // Counts positions from the end: with 20 items, position 5 gives 15, and the last item
            // gives 1.
            val path = itemCount - getPosition(view)
            // With spanCount 4 the limit is 16, so position 5 of 20 (distance 15) fires every
            // listener, and position 3 (distance 17) does not.
            if (path <= spanCount * 4) {
                listeners.forEach { it.invoke() }
            }
        }
    }

    override fun onAddFocusables(
        recyclerView: RecyclerView,
        views: ArrayList<View>,
        direction: Int,
        focusableMode: Int
    ): Boolean = focusHandler?.addFocusables(views, direction) ?: false

    override fun setRecyclerView(view: RecyclerView?) {
        // Assigned before super is called, so the handler matches the current view; a null view
        // clears it, and the focus overrides then return false or null.
        focusHandler = view
            ?.let { handlerFactory?.invoke(it) ?: FocusHandler(it) }
        super.setRecyclerView(view)
    }

    override fun onAttachedToWindow(view: RecyclerView?) {
        super.onAttachedToWindow(view)
        // Registered on attach and removed on detach, so the listener lives only while the list is
        // in a window.
        view?.viewTreeObserver?.addOnGlobalFocusChangeListener(focusListener)
    }

    override fun onDetachedFromWindow(view: RecyclerView?, recycler: RecyclerView.Recycler) {
        super.onDetachedFromWindow(view, recycler)
        view?.viewTreeObserver?.removeOnGlobalFocusChangeListener(focusListener)
    }

    override fun onFocusSearchFailed(
        focused: View,
        focusDirection: Int,
        recycler: RecyclerView.Recycler,
        state: RecyclerView.State
    ): View? {
        // When disabled, returning null stops the grid from laying out more views to find a focus
        // target at its edge.
        return if (disableFocusSearch) {
            null
        } else {
            super.onFocusSearchFailed(focused, focusDirection, recycler, state)
        }
    }

    override fun onInterceptFocusSearch(focused: View, direction: Int): View? =
        focusHandler?.interceptFocusSearch(focused, direction)

    override fun onRequestFocus(direction: Int, previouslyFocusedRect: Rect?): Boolean =
        focusHandler?.shouldHandleRequestFocus() ?: false

    override fun onRequestChildFocus(
        parent: RecyclerView, state: RecyclerView.State, child: View, focused: View?
    ): Boolean {
        focusHandler?.onFocusedPositionChanged(getPosition(child))
        focusScrollHelper.onChildFocus(parent, child, focused)
        // Returning true marks the child focus as handled, so scrolling the child into view is
        // left to focusScrollHelper.
        return true
    }

    fun setFocusPosition(position: Int?) {
        focusHandler?.setFocusPosition(position)
    }
}
