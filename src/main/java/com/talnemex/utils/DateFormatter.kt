package com.talnemex.utils

import com.talnemex.app.TvApplication
import java.util.Date

/** Dates as the screens print them. */
object DateFormatter {
    /** The day of [date] in the device's date format and locale. */
    @JvmStatic
    fun formatDay(date: Date): String = android.text.format.DateFormat.getMediumDateFormat(TvApplication.instance).format(date)
}
