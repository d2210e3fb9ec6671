package com.talnemex.tv.guide.core

import java.util.Calendar

object TvGuideUtils {
    /** The start (local midnight) of the day [dayOffset] days from the day of [time]. */
    fun getDayStartTime(dayOffset: Int, time: Long): Long = Calendar.getInstance().run {
        timeInMillis = time
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
        add(Calendar.DAY_OF_MONTH, dayOffset)
        timeInMillis
    }
}
