/*
 * Builds a Calendar for January 1 of the given year and formats that date with DateFormatHelper.
 */
package com.talnemex.androidtv.mvp.view

import com.talnemex.utils.DateFormatHelper
import java.util.Calendar

object BirthYearFormatter {
    fun formatBirthYear(year: Int): String {
        val calendar = Calendar.getInstance()
        calendar.set(year, 0, 1)
        return DateFormatHelper.formatDate(calendar.time)
    }
}
