package com.talnemex.tv.guide.core.data

/** A guide row: the channel, its events (null until loaded) and the position of the event nearest the selected time. */
data class TvGuideChannel<TChannel, TEvent>(
    val channel: TChannel,
    val events: List<TEvent>?,
    val closestEventPosition: Int?
)
