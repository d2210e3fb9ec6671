package com.talnemex.v3.items

import java.io.Serializable

/** A channel's program events that fall on one day. */
data class EventsByDay(val day: Day, val events: List<ProgramEventItem>) : Serializable
