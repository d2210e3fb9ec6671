package com.talnemex.v3.interactors.offline

/** A list's new content, and whether it comes while offline (from what was kept). */
data class ListUpdate<T>(val isOffline: Boolean, val data: T)
