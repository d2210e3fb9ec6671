package com.talnemex.widgets

import android.content.Context
import android.util.AttributeSet
import com.bikomobile.donutprogress.DonutProgress

/**
 * Download progress ring without the percentage in its middle.
 */
class DonutProgressNoText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        DonutProgress(context, attrs, defStyleAttr) {
    override fun getText(): String? = null
}
