/*
 * A TextClock that takes its typeface from the XML attributes when one loads, and builds its
 * 12-hour and 24-hour formats, with month and day, from the text locale.
 */
package com.talnemex.epg

import android.content.Context
import android.text.format.DateFormat
import android.util.AttributeSet
import android.widget.TextClock
import com.talnemex.widgets.TypefaceLoader

class LocaleAwareTextClock @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : TextClock(context, attrs, defStyleAttr) {

    init {
        TypefaceLoader.loadTypeface(context, attrs, defStyleAttr)?.let { typeface = it }

        // getBestDateTimePattern reorders the skeleton's fields for the locale; the two skeletons
        // differ only in h versus H.
        val format12Hour = DateFormat.getBestDateTimePattern(textLocale, "hm MMMd")
        val format24Hour = DateFormat.getBestDateTimePattern(textLocale, "Hm MMMd")

        setFormat12Hour(format12Hour)
        setFormat24Hour(format24Hour)
    }
}
