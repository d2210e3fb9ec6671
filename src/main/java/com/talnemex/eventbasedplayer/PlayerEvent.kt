package com.talnemex.eventbasedplayer

/** Something player events are sent into. */
interface PlayerEvent<T> {
    fun send(data: T)
}
