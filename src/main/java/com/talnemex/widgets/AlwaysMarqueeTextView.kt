package com.talnemex.widgets

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * [TextView] which always scrolls the text that doesn't fit the width.
 */
class AlwaysMarqueeTextView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {
    /**
     * A marquee only runs while the view is selected or focused, so the two settings here only
     * take effect together with isSelected below.
     */
    init {
        ellipsize = TextUtils.TruncateAt.MARQUEE
        // A limit of -1 makes the marquee repeat indefinitely.
        marqueeRepeatLimit = -1
    }

    /**
     * Always reporting selected keeps the text scrolling without needing focus.
     */
    override fun isSelected() = true
}
