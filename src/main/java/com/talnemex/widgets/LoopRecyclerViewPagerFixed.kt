/*
 * Pager over a looping list that also reports programmatic smooth scrolls to its page-change
 * listeners. Listeners are mirrored in a local list next to the superclass registration, and
 * smoothScrollToPosition notifies each one right after starting the scroll.
 */
package com.talnemex.widgets

import android.content.Context
import android.util.AttributeSet
import com.lsjwzh.widget.recyclerviewpager.LoopRecyclerViewPager
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager

class LoopRecyclerViewPagerFixed @JvmOverloads
constructor(context: Context?, attrs: AttributeSet? = null, defStyle: Int = 0) :
        LoopRecyclerViewPager(context, attrs, defStyle) {

    private val itemCount: Int
        get() = adapter?.itemCount ?: 0

    // Mirror of registered listeners; the add, remove and clear overrides keep it in step with the
    // superclass.
    private val listeners = mutableListOf<RecyclerViewPager.OnPageChangedListener>()

    override fun addOnPageChangedListener(listener: RecyclerViewPager.OnPageChangedListener) {
        listeners.add(listener)
        super.addOnPageChangedListener(listener)
    }

    override fun clearOnPageChangedListeners() {
        listeners.clear()
        super.clearOnPageChangedListeners()
    }

    override fun removeOnPageChangedListener(listener: RecyclerViewPager.OnPageChangedListener) {
        listeners.remove(listener)
        super.removeOnPageChangedListener(listener)
    }

    override fun smoothScrollToPosition(position: Int) {
        val oldPosition = currentPosition
        super.smoothScrollToPosition(position)
        // The requested position is mapped with transformToActualPosition and reported only when
        // it falls inside the adapter's item count; with no adapter the count is 0 and nothing is
        // reported.
        val actualPosition = transformToActualPosition(position)

        if (actualPosition in 0..(itemCount - 1)) {
            listeners.forEach {
                it.OnPageChanged(oldPosition, actualPosition)
            }
        }
    }
}
