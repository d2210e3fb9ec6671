package com.talnemex.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** A bar as tall as the system status bar, coloured like the screen's toolbar, for screens drawn under it. */
class StatusBarStub @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        val height = if (id > 0) resources.getDimensionPixelSize(id) else 0
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), height)
    }
}
