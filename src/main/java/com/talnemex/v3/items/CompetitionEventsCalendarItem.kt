/*
 * Pairs a calendar with its matches; fromEvents gives a dateless competition the days of those
 * matches.
 */
package com.talnemex.v3.items

/** A competition's calendar with its matches. */
data class CompetitionEventsCalendarItem(
    val info: CompetitionCalendarInfo,
    val events: List<ProgramEventItem>
) {
    companion object {
        fun fromEvents(info: CompetitionCalendarInfo, events: List<ProgramEventItem>) =
            CompetitionEventsCalendarItem(info.withMatchDays(events), events)
    }
}
