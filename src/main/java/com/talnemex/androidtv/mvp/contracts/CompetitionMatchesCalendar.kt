package com.talnemex.androidtv.mvp.contracts

import com.talnemex.v3.items.CardItem2
import com.talnemex.v3.items.ContentState
import com.talnemex.v3.items.Day

/** A competition's matches by day as its view shows them; the presenter speaks to it as [CompetitionMatchesCalendarView]. */
interface CalendarContract {
    fun renderCalendar(state: ContentState<List<Pair<Day, List<CardItem2>>>>)

    // the presenter's call

    fun renderState(state: ContentState<List<Pair<Day, List<CardItem2>>>>) = renderCalendar(state)
}

typealias CompetitionMatchesCalendarView = CalendarContract
