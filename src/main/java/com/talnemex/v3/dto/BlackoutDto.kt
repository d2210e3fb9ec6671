package com.talnemex.v3.dto

/** A blackout of a channel: "live" hides its stream, "catchup" its recordings, from startAt to endAt. */
class BlackoutDto(
    val type: String? = null,
    val startAt: String? = null,
    val endAt: String? = null,
    val message: String? = null
)
