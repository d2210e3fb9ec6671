package com.talnemex.v3.interactors.offline

/** A list's data with the offline flag current when it was emitted. */
data class ListUpdate<out T>(val isOffline: Boolean, val data: T)
