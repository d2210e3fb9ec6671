package com.talnemex.utils

import java.text.DateFormat
import java.util.Date

/** Dates as cards show them. */
object DateUtils {
    /** The date in the device's medium style ("Dec 16, 2026"); null for no date. */
    @JvmStatic
    fun formatDate(date: Date?): String? = date?.let { DateFormat.getDateInstance(DateFormat.MEDIUM).format(it) }
}
