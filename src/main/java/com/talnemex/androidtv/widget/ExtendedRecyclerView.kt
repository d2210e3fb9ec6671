/*
 * Lets a FocusAwareLayoutManager decide where focus lands when it enters this list; other layout
 * managers keep the default behaviour.
 */
package com.talnemex.androidtv.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet

import androidx.recyclerview.widget.RecyclerView

import com.talnemex.androidtv.list.core.FocusAwareLayoutManager

@Suppress("unused")
open class ExtendedRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {
    private var listLayoutManager: FocusAwareLayoutManager? = null

    override fun onRequestFocusInDescendants(direction: Int, previouslyFocusedRect: Rect?): Boolean {
        return listLayoutManager?.onRequestFocus(direction, previouslyFocusedRect) ?: super.onRequestFocusInDescendants(direction, previouslyFocusedRect)
    }

    override fun setLayoutManager(layoutManager: RecyclerView.LayoutManager?) {
        // The as? cast stores null for other manager types, so focus requests then fall back to
        // the default.
        listLayoutManager = layoutManager as? FocusAwareLayoutManager
        super.setLayoutManager(layoutManager)
    }
}
