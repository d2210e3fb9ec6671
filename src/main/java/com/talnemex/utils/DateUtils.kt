package com.talnemex.utils

import com.talnemex.app.TvApplication
import java.util.Date

/** Dates of content (release dates) as cards print them. */
object DateUtils {
    /** The date in the device's date format; null when there is no date. */
    @JvmStatic
    fun formatDate(date: Date?): String? = date?.let { android.text.format.DateFormat.getDateFormat(TvApplication.instance).format(it) }
}
