package com.talnemex.utils

import android.view.View
import android.view.ViewGroup
import com.talnemex.kotlin.extensions.view.children
import com.talnemex.kotlin.extensions.view.isVisible
import com.talnemex.kotlin.extensions.view.runOnLayout
import com.talnemex.kotlin.extensions.view.setInvisible
import com.talnemex.kotlin.extensions.view.setPaddings
import com.talnemex.kotlin.extensions.view.setTransitionNameCompat
import com.talnemex.kotlin.extensions.view.setVisible

/** View helpers for callers that take the view as an argument (Java among them). */
object ViewUtils {
    @JvmStatic fun setVisible(view: View, visible: Boolean) = view.setVisible(visible)

    @JvmStatic fun isVisible(view: View) = view.isVisible

    /** A hidden view keeps its room (INVISIBLE). */
    @JvmStatic fun setHidden(view: View, hidden: Boolean) = view.setInvisible(hidden)

    /** Visible and attached, with every parent visible. */
    @JvmStatic fun isDisplayed(view: View) = view.isShown

    @JvmStatic fun setAlpha(view: View, alpha: Float) {
        view.alpha = alpha
    }

    @JvmStatic fun setHorizontalOffset(view: View, offset: Float) {
        view.translationX = offset
    }

    @JvmStatic fun setTransitionName(view: View, name: String) = view.setTransitionNameCompat(name)

    fun setPaddings(view: View, left: Int = view.paddingLeft, top: Int = view.paddingTop,
                    right: Int = view.paddingRight, bottom: Int = view.paddingBottom) =
        view.setPaddings(left, top, right, bottom)

    @JvmStatic fun isRtl(view: View) = view.layoutDirection == View.LAYOUT_DIRECTION_RTL

    /** The child of [root] that holds [focused] (in the TV guide, the list the focus moves from). */
    @JvmStatic fun findNext(root: ViewGroup, focused: View): View? = findDirectChild(root, focused)

    /** The child of [root] that holds [view], or null when [view] is not inside [root]. */
    @JvmStatic fun findDirectChild(root: ViewGroup, view: View?): View? {
        var child = view
        while (child != null) {
            val parent = child.parent
            if (parent === root) return child
            child = parent as? View
        }
        return null
    }

    fun doOnLayout(view: View, action: () -> Unit) = view.runOnLayout(action)

    fun children(group: ViewGroup) = group.children
}
