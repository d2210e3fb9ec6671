/*
 * Finds a view's nearest ancestor of a given type by walking up its parent chain, or returns null
 * at the root.
 */
package com.talnemex.androidtv.utils.view

import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView

/** Looks up a view's ancestors. */
object ViewHierarchyUtils {
    fun findCoordinatorLayout(view: View): CoordinatorLayout? = findAncestor(view)

    fun findNestedScrollView(view: View): NestedScrollView? = findAncestor(view)

    /**
     * The search begins at the parent, so the view itself never matches. Reified T lets the
     * is-check run against the real type at runtime.
     */
    private inline fun <reified T : View> findAncestor(view: View): T? {
        var parent = view.parent
        while (parent != null) {
            if (parent is T) return parent
            parent = parent.parent
        }
        return null
    }
}
