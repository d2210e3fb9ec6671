package com.talnemex.leanback.utils

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.annotation.DimenRes

/**
 * Lets a shared title grow from the text size it has on the calling screen ([startSizeRes]) to
 * the one it has on this screen ([endSizeRes]): the text views among the shared elements get the
 * start size when the transition starts and the end size when it ends.
 */
class SharedElementCallback(
    context: Context,
    @DimenRes startSizeRes: Int,
    @DimenRes endSizeRes: Int
) : android.app.SharedElementCallback() {

    private val startSize = context.resources.getDimension(startSizeRes)
    private val endSize = context.resources.getDimension(endSizeRes)

    override fun onSharedElementStart(names: MutableList<String>?, elements: MutableList<View>?, snapshots: MutableList<View>?) {
        setTextSize(elements, startSize)
    }

    override fun onSharedElementEnd(names: MutableList<String>?, elements: MutableList<View>?, snapshots: MutableList<View>?) {
        setTextSize(elements, endSize)
    }

    private fun setTextSize(elements: List<View>?, size: Float) {
        elements.orEmpty().filterIsInstance<TextView>().forEach { it.setTextSize(TypedValue.COMPLEX_UNIT_PX, size) }
    }
}
