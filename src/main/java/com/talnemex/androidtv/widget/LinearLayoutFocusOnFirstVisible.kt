/*
 * A LinearLayout that sends incoming focus to its first child that is focusable and accepted by
 * ViewUtils.isVisible, instead of letting geometry choose. Once a child holds focus, normal focus
 * search applies inside it.
 */
package com.talnemex.androidtv.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.talnemex.utils.ViewUtils
import com.talnemex.kotlin.extensions.view.children

class LinearLayoutFocusOnFirstVisible @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    fun findFirstFocusableVisible(): View? {
        for (view in this.children) {
            if (ViewUtils.isVisible(view) && view.isFocusable) {
                return view
            }
        }
        return null
    }

    /**
     * When no child is focused, only one candidate is offered: the first visible focusable child,
     * or the layout itself if there is none.
     */
    override fun addFocusables(views: ArrayList<View?>?, direction: Int, focusableMode: Int) {
        if (this.focusedChild != null) {
            super.addFocusables(views, direction, focusableMode)
        } else if (views != null) {
            views.add((findFirstFocusableVisible() ?: this))
        }
    }

    /**
     * Falls back to the default search only when no such child exists; if that child refuses
     * focus, the result is false.
     */
    override fun onRequestFocusInDescendants(direction: Int, previouslyFocusedRect: Rect?): Boolean =
        findFirstFocusableVisible()?.requestFocus(direction, previouslyFocusedRect) ?: super.onRequestFocusInDescendants(direction, previouslyFocusedRect)
}
