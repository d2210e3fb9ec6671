package com.talnemex.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/**
 * A horizontal bar showing how much of a time range (a programme's start and end, in epoch
 * milliseconds) has passed; while attached it moves on with the clock.
 */
class TimelineProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.progressBarStyleHorizontal
) : ProgressBar(context, attrs, defStyleAttr) {
    private var start = 0L
    private var end = 0L

    private val updater = object : Runnable {
        override fun run() {
            val now = System.currentTimeMillis()
            progress = if (end > start) ((now - start).coerceIn(0L, end - start) * MAX / (end - start)).toInt() else 0
            if (end > now) postDelayed(this, UPDATE_INTERVAL_MS)
        }
    }

    init {
        max = MAX
    }

    /** Shows the part of [start]..[end] passed by now; without both ends the bar is emptied. */
    fun setRange(start: Long?, end: Long?) {
        removeCallbacks(updater)
        this.start = start ?: 0L
        this.end = if (start == null) 0L else end ?: 0L
        updater.run()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        removeCallbacks(updater)
        updater.run()
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(updater)
        super.onDetachedFromWindow()
    }

    private companion object {
        const val MAX = 1000
        const val UPDATE_INTERVAL_MS = 30_000L
    }
}
