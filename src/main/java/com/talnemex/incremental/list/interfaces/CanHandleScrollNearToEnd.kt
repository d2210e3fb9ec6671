package com.talnemex.incremental.list.interfaces

/** Loads more when the list is scrolled near its end. */
interface CanHandleScrollNearToEnd {
    fun handleScrollNearToEnd()
}
