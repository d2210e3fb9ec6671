package com.talnemex.v3.items

import java.io.Serializable
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * A program event on its channel, with its [type] worked out against a time: to come (with or
 * without a reminder), on air, replayable within the channel's catch-up period, or past.
 */
data class ProgramEventInfoItem(
    override val id: String,
    val name: String,
    val startAt: Date,
    val endAt: Date,
    val preview: Image?,
    val channelId: String,
    val channelName: String,
    val channelLogo: Image?,
    val catchupPeriod: PeriodItem?,
    val catchupBlackedOut: Boolean,
    val hasReminder: Boolean,
    override val type: EventType
) : EventItem, Serializable {

    override val identity: ContentIdentity get() = ContentIdentity.event(id)

    val isFuture: Boolean get() = type == EventType.FUTURE || type == EventType.FUTURE_WITH_REMINDER

    fun copyWithValidType(now: Date, hasReminder: Boolean = this.hasReminder) =
        copy(hasReminder = hasReminder, type = typeAt(now, startAt, endAt, catchupPeriod, catchupBlackedOut, hasReminder))

    override fun withCurrentTime(now: Date): EventItem = copyWithValidType(now)

    companion object {
        fun fromRaw(raw: RawEventItem, catchupPeriod: PeriodItem?, channelName: String, channelLogo: Image?, now: Date) =
            ProgramEventInfoItem(
                id = raw.id,
                name = raw.name,
                startAt = raw.startAt,
                endAt = raw.endAt,
                preview = raw.preview,
                channelId = raw.channelId,
                channelName = channelName,
                channelLogo = channelLogo,
                catchupPeriod = catchupPeriod,
                catchupBlackedOut = raw.catchupBlackedOut,
                hasReminder = false,
                type = typeAt(now, raw.startAt, raw.endAt, catchupPeriod, raw.catchupBlackedOut, false)
            )

        /**
         * An ended event is replayable while now is within the catch-up period from its start
         * (an unlimited period always is), unless a blackout covers it.
         */
        fun typeAt(now: Date, startAt: Date, endAt: Date, catchupPeriod: PeriodItem?, blackedOut: Boolean, hasReminder: Boolean) = when {
            now.before(startAt) -> if (hasReminder) EventType.FUTURE_WITH_REMINDER else EventType.FUTURE
            now.before(endAt) -> EventType.CURRENT
            catchupPeriod != null && !blackedOut && catchupPeriod.toTimeInterval(TimeUnit.MILLISECONDS)
                .let { it == null || now.time - startAt.time <= it } -> EventType.CATCHUP
            else -> EventType.PAST
        }
    }
}
