package com.talnemex.v3.items

/**
 * Where a program event stands against now: already aired (with or without catch-up), on air, or to come.
 */
enum class EventType {
    PAST,
    CATCHUP,
    CURRENT,
    FUTURE,
    FUTURE_WITH_REMINDER
}
