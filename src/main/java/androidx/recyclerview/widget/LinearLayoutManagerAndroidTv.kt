/*
 * A linear layout manager for TV whose focus behaviour comes from a FocusHandler built with
 * edge-focus and clamp flags. Instances can only be made through the Factory presets, which fix
 * the orientation, scroll helper and flags. When a scroll helper is present it handles child
 * focus, and the default scroll-to-child runs only when there is none. Focus search past the last
 * laid-out view never adds views.
 */
package androidx.recyclerview.widget

import android.content.Context
import android.graphics.Rect
import android.view.View
import com.talnemex.androidtv.list.core.FocusAwareLayoutManager
import com.talnemex.androidtv.list.core.FocusHandler
import com.talnemex.androidtv.list.core.ScrollToFocusHelper

/**
 * Private, so the orientation, helper and flag combinations come only from the Factory methods
 * below.
 */
class LinearLayoutManagerAndroidTv private constructor(
    context: Context,
    orientation: Int,
    private val focusScrollHelper: ScrollToFocusHelper?,
    private val edgeFocusEnabled: Boolean,
    private val clampFocus: Boolean
) : LinearLayoutManager(context, orientation, false), FocusAwareLayoutManager {

    private var focusHandler: FocusHandler? = null

    override fun onAddFocusables(
        recyclerView: RecyclerView,
        views: ArrayList<View>,
        direction: Int,
        focusableMode: Int
    ): Boolean = focusHandler?.addFocusables(views, direction) ?: false

    override fun setRecyclerView(view: RecyclerView?) {
        // A new handler with this manager's flags replaces the old one on each call; a null view
        // leaves none.
        focusHandler = view
            ?.let { FocusHandler(it, edgeFocusEnabled, clampFocus) }
        super.setRecyclerView(view)
    }

    /** The items the list lays out: a looping pager's, not those of the adapter it hands out. */
    override fun getItemCount(): Int = mRecyclerView?.mAdapter?.itemCount ?: 0

    override fun onInterceptFocusSearch(focused: View, direction: Int): View? =
        focusHandler?.interceptFocusSearch(focused, direction)

    /**
     * With no argument, focus goes to the first position.
     */
    fun setFocusPosition(position: Int = 0) {
        focusHandler?.setFocusPosition(position)
    }

    override fun onRequestFocus(direction: Int, previouslyFocusedRect: Rect?): Boolean =
        focusHandler?.shouldHandleRequestFocus() ?: false

    override fun onRequestChildFocus(
        parent: RecyclerView, state: RecyclerView.State, child: View, focused: View?
    ): Boolean {
        focusHandler?.onFocusedPositionChanged(getPosition(child))
        focusScrollHelper?.onChildFocus(parent, child, focused)
        // With a helper, the child focus counts as handled; without one, the default RecyclerView
        // behaviour decides the result and does the scrolling.
        return focusScrollHelper != null || super.onRequestChildFocus(parent, state, child, focused)
    }

    override fun onFocusSearchFailed(
        focused: View, direction: Int, recycler: RecyclerView.Recycler,
        state: RecyclerView.State
    ): View? = null

    companion object Factory {
        /**
         * Horizontal and centred with edge focus on; clamping is off unless asked for.
         */
        fun createCentered(context: Context, clampFocus: Boolean = false) =
            LinearLayoutManagerAndroidTv(
                context = context,
                orientation = LinearLayoutManager.HORIZONTAL,
                focusScrollHelper = ScrollToFocusHelper.createHorizontal(),
                edgeFocusEnabled = true,
                clampFocus = clampFocus)

        /**
         * Vertical, with the default vertical helper.
         */
        fun createWithDefaultHelper(context: Context, clampFocus: Boolean) =
            createWithHelper(context, clampFocus, ScrollToFocusHelper.createVertical())

        fun createWithHelper(
            context: Context,
            clampFocus: Boolean,
            focusScrollHelper: ScrollToFocusHelper) =
            LinearLayoutManagerAndroidTv(
                context = context,
                orientation = LinearLayoutManager.VERTICAL,
                focusScrollHelper = focusScrollHelper,
                edgeFocusEnabled = false,
                clampFocus = clampFocus)

        /**
         * Vertical, where the helper keeps the focused item at the given offset.
         */
        fun createWithOffset(context: Context, offset: Int, clampFocus: Boolean = false) =
            LinearLayoutManagerAndroidTv(
                context = context,
                orientation = LinearLayoutManager.VERTICAL,
                focusScrollHelper = ScrollToFocusHelper.createVerticalWithOffset(offset),
                edgeFocusEnabled = false,
                clampFocus = clampFocus)

        /**
         * Horizontal with no scroll helper and clamping always on, so default scrolling applies on
         * child focus.
         */
        fun createPlain(context: Context) =
            LinearLayoutManagerAndroidTv(
                context = context,
                orientation = LinearLayoutManager.HORIZONTAL,
                focusScrollHelper = null,
                edgeFocusEnabled = false,
                clampFocus = true)
    }
}
