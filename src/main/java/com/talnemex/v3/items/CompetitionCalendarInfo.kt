package com.talnemex.v3.items

import java.io.Serializable

/** What the calendar of a competition's matches shows: one tab a day, and the channels to look in. */
data class CompetitionCalendarInfo(
    val competitionId: String,
    val title: String,
    val days: List<Day>,
    val channels: List<ShortChannelItem>
) : Serializable {

    constructor(competition: CompetitionItem, channels: List<ShortChannelItem>) :
            this(competition.id, competition.info.name, daysOf(competition.info), channels)

    /** A competition without dates takes the days of its matches. */
    fun withMatchDays(matches: List<ProgramEventItem>): CompetitionCalendarInfo =
        if (days.isNotEmpty()) this
        else copy(days = matches.map { Day.fromTime(it.startAt) }.distinct().sorted())

    companion object {
        fun fromCompetition(info: CompetitionInfo, channels: List<ShortChannelItem>) =
            CompetitionCalendarInfo(info.id, info.name, daysOf(info), channels)

        /** Every day from the start to the end; none when a date is missing (CompetitionInfo spans all time then). */
        private fun daysOf(info: CompetitionInfo): List<Day> =
            if (info.startAt.time == 0L || info.endAt.time == Long.MAX_VALUE) emptyList()
            else (Day.fromTime(info.startAt)..Day.fromTime(info.endAt)).toList()
    }
}
