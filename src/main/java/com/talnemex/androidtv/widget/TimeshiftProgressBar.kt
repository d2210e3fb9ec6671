/*
 * A ProgressBar that draws white vertical lines where events started within a sliding time window
 * ending at the current time shifted back by timeOffset. Marks are recomputed on an Rx computation
 * thread and the bar is invalidated on the main thread. While the bar is running, a main-thread
 * Handler repeats this every 100 ms. refreshState runs or pauses that loop based on onScreen,
 * visibility and attachment.
 */
package com.talnemex.androidtv.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.ProgressBar
import com.talnemex.v3.items.ChannelDetailsEventItem
import rx.Completable
import java.lang.ref.WeakReference
import java.util.concurrent.Callable

class TimeshiftProgressBar(context: Context, attrs: AttributeSet) : ProgressBar(context, attrs) {
    private val currentTimestamp: Long
        get() = System.currentTimeMillis() - timeOffset
    private var windowDuration: Long = 0
    private var timeOffset: Long = 0
    private var events: List<ChannelDetailsEventItem> = ArrayList()
    private var progressMarks: List<Float> = ArrayList()

    private var lastUpdateTime: Long = 0
    private val handler = Handler(Looper.getMainLooper())
    private var updateRunnable: Runnable = UpdateRunnable(this)

    /**
     * running starts as true, so resume posts an update only after pause has run at least once.
     */
    private var running = true
    var onScreen = false
        set(value) {
            if (field != value) {
                field = value
                refreshState()
            }
        }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        refreshState()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Posted because the view still counts as attached while inside onDetachedFromWindow; once
        // the detach finishes, refreshState sees it detached and pauses.
        handler.post { refreshState() }
    }

    /**
     * Synchronized with recomputeMarks, which replaces progressMarks on a computation thread.
     */
    @Synchronized
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for (mark in progressMarks) {
            drawMark(canvas, mark)
        }
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        refreshState()
    }

    private fun drawMark(canvas: Canvas, fraction: Float) {
        val paint = Paint()
        paint.color = resources.getColor(android.R.color.white)
        paint.strokeWidth = 5f
        canvas.drawLine(width * fraction, 0f, width * fraction, height.toFloat(), paint)
    }

    /**
     * Returns the start's fraction of the window. For example, with a window of 60000 and now at
     * 1000000, the window starts at 940000, and a start at 970000 gives 0.5. Starts outside the
     * window give null.
     */
    private fun markPositionOf(event: ChannelDetailsEventItem, now: Long): Float? =
        event.startAt.time.let { eventStart ->
            if (isInWindow(eventStart))
                (eventStart - (now - windowDuration)) / windowDuration.toFloat()
            else null
        }


    /**
     * The window runs from currentTimestamp minus windowDuration (inclusive) up to
     * currentTimestamp (exclusive). It reads the clock on each call.
     */
    private fun isInWindow(eventStart: Long) = eventStart < currentTimestamp && eventStart >= currentTimestamp - windowDuration

    private fun postUpdate(interval: Long) {
        handler.removeCallbacks(updateRunnable)
        handler.postDelayed(updateRunnable, interval)
    }

    private fun resume() {
        if (!running) {
            running = true
            postUpdate(0)
        }
    }

    private fun pause() {
        running = false
        handler.removeCallbacks(updateRunnable)
    }

    /**
     * Starts outside the window, including any in the future, yield no mark.
     */
    @Synchronized
    private fun recomputeMarks() {
        progressMarks = events.filter { it.startAt.time <= currentTimestamp }
            .mapNotNull { event ->
                markPositionOf(event, currentTimestamp)
            }
    }

    /**
     * With no events, only a single load runs and the repeating loop is not started.
     */
    private fun refreshState() {
        if (onScreen && visibility == VISIBLE && isAttachedToWindow) {
            if (events.isEmpty()) {
                startMarksLoad()
            } else {
                resume()
            }
        } else pause()
    }

    private fun startMarksLoad() {
        Completable.fromCallable(Callable {
            recomputeMarks()
            lastUpdateTime = System.currentTimeMillis()
        })
            .subscribeOn(rx.schedulers.Schedulers.computation())
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe { invalidate() }
    }

    @Synchronized
    fun setEvents(
        duration: Long,
        offset: Long,
        events: List<ChannelDetailsEventItem>
    ) {
        // Nothing happens when the list is equal and both timings are unchanged.
        if (events != this.events ||
            duration != windowDuration ||
            offset != timeOffset
        ) {
            windowDuration = duration
            timeOffset = offset
            // Only events whose start lies in the window at this moment are kept; events that
            // start later are dropped here.
            this.events = events.filter { isInWindow(it.startAt.time) }

            refreshState()
        }
    }

    /**
     * Holds the bar weakly, so a message pending in the main-thread Handler does not keep it
     * reachable. Once the bar is collected, run does nothing and stops rescheduling.
     */
    private class UpdateRunnable internal constructor(v: TimeshiftProgressBar?) : Runnable {
        private var view = WeakReference(v)
        override fun run() {
            view.get()?.apply {
                startMarksLoad()
                postUpdate(100)
            }
        }
    }
}
