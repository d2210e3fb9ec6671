package com.talnemex.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Dates as the screens print them. */
object DateFormatHelper {
    /** The date of an event that has none. */
    @JvmField
    val EMPTY_DATE = Date(0)

    /** Day of week, day and month, e.g. "Wed, 16 December". */
    @JvmStatic
    fun toReadableDateString(date: Date): String = SimpleDateFormat("EEE, d MMMM", Locale.getDefault()).format(date)

    /** A date in the user's locale, e.g. "Jan 1, 1990". */
    @JvmStatic
    fun formatDate(date: Date): String = java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM, Locale.getDefault()).format(date)

    /** A date as the API takes it, "yyyy-MM-dd". */
    @JvmStatic
    fun formatDateString(date: Date): String = SimpleDateFormat(API_DATE, Locale.US).format(date)

    /** A date the API sent as "yyyy-MM-dd"; null when missing or malformed. */
    @JvmStatic
    fun parseDateString(text: String?): Date? = text?.let { runCatching { SimpleDateFormat(API_DATE, Locale.US).parse(it) }.getOrNull() }

    private const val API_DATE = "yyyy-MM-dd"
}
