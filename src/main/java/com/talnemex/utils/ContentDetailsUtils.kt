/*
 * Builds "title: value" character sequences whose title part is bold and, in one variant, tinted
 * with a given color, and looks up the title color resource.
 */
package com.talnemex.utils

import android.content.Context
import android.graphics.Typeface
import android.support.annotation.ColorInt
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import com.talnemex.smartphone.R

object ContentDetailsUtils {
    fun getBoldTitleWithValue(title: String, @ColorInt titleColor: Int, value: String): CharSequence {
        val ssb = SpannableStringBuilder()
        ssb.append("$title: $value")
        // Spans cover only [0, title.length): for "Genre" and "Drama" the text is "Genre: Drama"
        // and only "Genre" is styled, not the colon or the value.
        ssb.setSpan(StyleSpan(Typeface.BOLD), 0, title.length, 0)
        ssb.setSpan(ForegroundColorSpan(titleColor), 0, title.length, 0)
        return ssb
    }

    @ColorInt
    fun getTitleColor(context: Context): Int = context.resources.getColor(R.color.title_color)

    fun getBoldTitleWithValue(title: String, value: String): CharSequence {
        val ssb = SpannableStringBuilder()
        ssb.append("$title: $value")
        ssb.setSpan(StyleSpan(Typeface.BOLD), 0, title.length, 0)
        return ssb
    }
}
