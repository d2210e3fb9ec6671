/*
 * Boxes one event value so a null wrapper means no event yet.
 */
package com.talnemex.coroutineplayer.events

data class EventWrapper<T>(val value: T)
