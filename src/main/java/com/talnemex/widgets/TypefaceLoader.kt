package com.talnemex.widgets

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import com.talnemex.utils.FontHelper

/** Loads the typeface a view's attributes name (the font asset of FontableTextView); null when none is named. */
object TypefaceLoader {
    @JvmStatic
    fun loadTypeface(context: Context, attrs: AttributeSet?, defStyle: Int): Typeface? =
        FontHelper.calculateTypeface(context, attrs, defStyle)
}
