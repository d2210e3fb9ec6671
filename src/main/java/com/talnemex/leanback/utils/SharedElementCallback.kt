package com.talnemex.leanback.utils

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.annotation.DimenRes

/**
 * Sets the text size of shared TextViews for the scenes of an activity's shared element
 * transition: [startSize] (the size in the calling screen) at its start, [endSize] (this screen's)
 * at its end, so a text size transition can animate between them.
 */
class SharedElementCallback(
    context: Context,
    @DimenRes startSize: Int,
    @DimenRes endSize: Int
) : android.app.SharedElementCallback() {
    private val startSizePx = context.resources.getDimension(startSize)
    private val endSizePx = context.resources.getDimension(endSize)

    override fun onSharedElementStart(sharedElementNames: MutableList<String>?, sharedElements: MutableList<View>?, sharedElementSnapshots: MutableList<View>?) {
        sharedElements?.filterIsInstance<TextView>()?.forEach { it.setTextSize(TypedValue.COMPLEX_UNIT_PX, startSizePx) }
    }

    override fun onSharedElementEnd(sharedElementNames: MutableList<String>?, sharedElements: MutableList<View>?, sharedElementSnapshots: MutableList<View>?) {
        sharedElements?.filterIsInstance<TextView>()?.forEach { it.setTextSize(TypedValue.COMPLEX_UNIT_PX, endSizePx) }
    }
}
