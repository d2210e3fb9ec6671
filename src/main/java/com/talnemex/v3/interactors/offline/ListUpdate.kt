package com.talnemex.v3.interactors.offline

/** A list's content and whether it was got (or kept) while offline. */
data class ListUpdate<out T>(val isOffline: Boolean, val content: T)
