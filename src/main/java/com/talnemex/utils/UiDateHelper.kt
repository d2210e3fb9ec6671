package com.talnemex.utils

import android.content.Context
import android.text.format.DateFormat
import android.text.format.DateUtils
import androidx.annotation.StringRes
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Dates as the phone's screens show them, in the device's language. */
object UiDateHelper {
    /** e.g. 17.12.2026 */
    fun getFullDateWithYearAndMonthNumber(date: Date): String = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(date)

    /** e.g. 17 December 2026 */
    fun getFullDateWithYearAndMonthName(date: Date): String = SimpleDateFormat("d MMMM yyyy", Locale.getDefault()).format(date)

    /** e.g. Thursday, 17 December */
    fun getFullDateWithFullDayOfWeek(date: Date): String = SimpleDateFormat("EEEE, d MMMM", Locale.getDefault()).format(date)

    /** e.g. 17 December */
    fun getDayOfMonth(date: Date): String = SimpleDateFormat("d MMMM", Locale.getDefault()).format(date)

    /** e.g. Thu, 17 */
    fun getDayOfWeekAndDayOfMonth(date: Date): String = SimpleDateFormat("EE, d", Locale.getDefault()).format(date)

    /** The text of todayRes for a date of today, else the day of month. */
    fun getFormattedDay(date: Date, context: Context, @StringRes todayRes: Int): String =
        if (DateUtils.isToday(date.time)) context.getString(todayRes) else getDayOfMonth(date)

    /** The time of day in the device's 12- or 24-hour clock. */
    fun getFormattedTime(date: Date, context: Context): String = DateFormat.getTimeFormat(context).format(date)
}
