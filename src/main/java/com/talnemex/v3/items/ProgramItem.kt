package com.talnemex.v3.items

import com.talnemex.difflist.WithId

/** The line of a page showing what is on air now: its label and the event on air (null when unknown). */
data class ProgramItem(
    override val id: String,
    val liveLabel: String?,
    val eventItem: ProgramEventItem?
) : WithId
