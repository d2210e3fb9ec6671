package com.talnemex.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Dates as the phone's screens show them, in the device's language. */
object UiDateHelper {
    /** e.g. 17.12.2026 */
    fun getFullDateWithYearAndMonthNumber(date: Date): String = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(date)

    /** e.g. 17 December 2026 */
    fun getFullDateWithYearAndMonthName(date: Date): String = SimpleDateFormat("d MMMM yyyy", Locale.getDefault()).format(date)
}
