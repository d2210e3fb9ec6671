/*
 * A ViewPager whose key handling can still run but cannot change the page. Any setCurrentItem call
 * made while a key event is being executed is dropped.
 */
package com.talnemex.androidtv.widget

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.viewpager.widget.ViewPager

open class NoKeyEventPagingViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {
    private var dispatchingKeyEvent = false

    // Page changes caused by key events are ignored
    override fun setCurrentItem(item: Int, smoothScroll: Boolean) {
        if (!dispatchingKeyEvent) {
            super.setCurrentItem(item, smoothScroll)
        }
    }

    /**
     * The flag is set only for the duration of the superclass key handling, so programmatic page
     * changes outside it still work.
     */
    override fun executeKeyEvent(event: KeyEvent): Boolean {
        dispatchingKeyEvent = true
        val result = super.executeKeyEvent(event)
        dispatchingKeyEvent = false
        return result
    }
}
