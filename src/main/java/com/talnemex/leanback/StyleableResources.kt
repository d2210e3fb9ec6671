package com.talnemex.leanback

/** R styleables and their attribute indexes (R.styleable). */
object StyleableResources {
    @JvmField val HalfCircleSeekBar = R.styleable.HalfCircleSeekBar
    const val HalfCircleSeekBar_archWidth = R.styleable.HalfCircleSeekBar_archWidth
    const val HalfCircleSeekBar_gradientColors = R.styleable.HalfCircleSeekBar_gradientColors
    const val HalfCircleSeekBar_pointerAccentColor = R.styleable.HalfCircleSeekBar_pointerAccentColor
    const val HalfCircleSeekBar_pointerColor = R.styleable.HalfCircleSeekBar_pointerColor
    const val HalfCircleSeekBar_pointerRadius = R.styleable.HalfCircleSeekBar_pointerRadius
    @JvmField val TvTimePicker = R.styleable.TvTimePicker
    const val TvTimePicker_hours = R.styleable.TvTimePicker_hours
    const val TvTimePicker_minutes = R.styleable.TvTimePicker_minutes
    const val TvTimePicker_seconds = R.styleable.TvTimePicker_seconds
    const val TvTimePicker_separators = R.styleable.TvTimePicker_separators
}
