package com.talnemex.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Dates as the screens print them. */
object DateFormatHelper {
    /** Day of week, day and month, e.g. "Wed, 16 December". */
    @JvmStatic
    fun toReadableDateString(date: Date): String = SimpleDateFormat("EEE, d MMMM", Locale.getDefault()).format(date)
}
