package com.talnemex.v3.items

/** A day of a channel's schedule with its events. */
typealias DayEvents = EventsByDay
