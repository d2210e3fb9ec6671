/*
 * Pager that reports programmatic smooth scrolls to its page-change listeners, keeping its own
 * copy of them next to the superclass registration.
 */
package com.talnemex.widgets

import android.content.Context
import android.util.AttributeSet
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager

class RecyclerViewPagerFixed @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        RecyclerViewPager(context, attrs, defStyleAttr) {

    private val itemCount: Int
        get() = adapter?.itemCount ?: 0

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
        // Captured before the scroll starts, so listeners get the page being left as the first
        // argument.
        val oldPosition = currentPosition
        super.smoothScrollToPosition(position)

        // The raw position is reported only if it is a valid adapter index; e.g. with 5 items, 0
        // to 4 notify and 5 or -1 do not.
        if (position in 0..(itemCount - 1)) {
            listeners.forEach {
                it.OnPageChanged(oldPosition, position)
            }
        }
    }
}
