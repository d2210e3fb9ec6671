package com.talnemex.v3.items

import com.talnemex.app.TvApplication
import com.talnemex.lib.R
import com.talnemex.v3.dto.PeriodDto
import java.io.Serializable
import java.util.concurrent.TimeUnit

/**
 * A length of time as the server gives it: [duration] units of [unit] (minute, hour, day, week,
 * month, year). A zero or missing period is unlimited.
 */
data class PeriodItem(val duration: Int, val unit: PeriodUnit) : Serializable {

    enum class PeriodUnit(val key: String, val days: Long, val minutes: Long) {
        MINUTE("minute", 0, 1),
        HOUR("hour", 0, 60),
        DAY("day", 1, 24 * 60),
        WEEK("week", 7, 7 * 24 * 60),
        MONTH("month", 30, 30 * 24 * 60),
        YEAR("year", 365, 365 * 24 * 60);

        companion object {
            fun parse(key: String?): PeriodUnit = values().firstOrNull { key?.removeSuffix("s") == it.key } ?: DAY
        }
    }

    fun isUnlimited() = duration <= 0

    /** A subscription phase repeats over a fixed period. */
    val isPeriodic: Boolean get() = !isUnlimited()

    fun getDuration(timeUnit: TimeUnit): Long = timeUnit.convert(duration * unit.minutes, TimeUnit.MINUTES)

    /** The period in whole [timeUnit]s, or null when unlimited. */
    fun toTimeInterval(timeUnit: TimeUnit): Long? = if (isUnlimited()) null else getDuration(timeUnit)

    /** "3 days"; a single unit is written without its number ("month"); null when unlimited. */
    val formatted: String?
        get() = if (isUnlimited()) null else format(duration != 1)

    val displayName: String? get() = formatted

    /** Like [formatted] but always with the number ("1 month"). */
    val formattedAlwaysKeepNumber: String?
        get() = if (isUnlimited()) null else format(true)

    private fun format(withNumber: Boolean): String {
        val resources = TvApplication.getInstance().resources
        val name = when (unit) {
            PeriodUnit.MINUTE -> resources.getQuantityString(R.plurals.minute, duration)
            PeriodUnit.HOUR -> resources.getQuantityString(R.plurals.hour, duration)
            PeriodUnit.DAY -> resources.getQuantityString(R.plurals.days, duration)
            else -> if (duration == 1) unit.key else unit.key + "s"
        }
        return if (withNumber) "$duration $name" else name
    }

    companion object {
        @JvmStatic
        fun fromDto(dto: PeriodDto?): PeriodItem = PeriodItem(dto?.value ?: 0, PeriodUnit.parse(dto?.unit))
    }
}
