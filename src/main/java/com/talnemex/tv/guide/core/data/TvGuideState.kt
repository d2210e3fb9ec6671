package com.talnemex.tv.guide.core.data

/** The guide's rows, the selected time in milliseconds and whether more channels are loading. */
data class TvGuideState<TChannel, TEvent>(
    val items: List<TvGuideChannel<TChannel, TEvent>>,
    val selectedTime: Long,
    val isLoading: Boolean
)
