/*
 * A leanback Picker that edits a duration as optional hour, minute and second columns, each shown
 * with two digits. The constructor reads the separators and visible columns from attributes, and
 * setColumns records which position each unit holds. setTime splits a count of seconds into those
 * columns, and getTime adds them back up. Every column change rechecks the 24-hour limit and then
 * reports the total seconds to the listener.
 */
package androidx.leanback.widget.picker

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ArrayRes
import androidx.leanback.widget.VerticalGridView
import com.talnemex.leanback.R
import java.util.concurrent.TimeUnit

class TvTimePicker : Picker {
    private var onTimeChangedListener: OnTimeChangedListener? = null
    /**
     * Column positions for each unit, or null when that unit is hidden; a null index makes setTime
     * ignore that unit and getTime count it as zero.
     */
    private var columnHoursIndex: Int? = null
    private var columnMinutesIndex: Int? = null
    private var columnSecondsIndex: Int? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int = 0): super(context, attrs, defStyleAttr) {
        context.theme.obtainStyledAttributes(attrs, R.styleable.TvTimePicker, 0, 0).apply {
            try {
                val separatorsRes = getResourceId(
                        R.styleable.TvTimePicker_separators, R.array.default_time_picker_separators)
                setSeparators(resources.getStringArray(separatorsRes).asList())

                val hours = getBoolean(R.styleable.TvTimePicker_hours, true)
                val minutes = getBoolean(R.styleable.TvTimePicker_minutes, true)
                val seconds = getBoolean(R.styleable.TvTimePicker_seconds, true)
                setColumns(hours, minutes, seconds)
            } finally {
                recycle()
            }
        }

        // All three arguments are Long here, so this is the hours, minutes, seconds overload,
        // which starts the picker at 12:30:00.
        setTime(12, 30, 0)
        isActivated = true
        setVisibleColumnAlpha()
    }

    private fun separateWith(stringArrayId: Int) {
        val separators = resources.getStringArray(stringArrayId)
        setSeparators(separators.asList())
    }

    private fun setColumns(showHours: Boolean, showMinutes: Boolean, showSeconds: Boolean) {
        val columns = listOfNotNull(
                if (showHours) getHourColumn() else null,
                if (showMinutes) getMinuteColumn() else null,
                if (showSeconds) getSecondsColumn() else null
        )
        setColumns(columns)

        // index++ yields the old value, so visible columns get consecutive positions in hour,
        // minute, second order; with hours hidden, minutes get 0 and seconds 1.
        var index = 0
        columnHoursIndex = if (showHours) {
            index++
        } else {
            null
        }
        columnMinutesIndex = if (showMinutes) {
            index++
        } else {
            null
        }
        columnSecondsIndex = if (showSeconds) {
            // Seconds is always the last column, so the counter is not advanced.
            index
        } else {
            null
        }
    }

    // Picker keeps the visible column alpha in a private field,
    // so it is set by reflection
    private fun setVisibleColumnAlpha() {
        (TvTimePicker::class.java.superclass)?.apply {
            // The field is looked up on the direct superclass, Picker.
            getDeclaredField("mVisibleColumnAlpha")?.apply {
                isAccessible = true
                setFloat(this@TvTimePicker, VISIBLE_COLUMN_ALPHA)
            }
        }
    }

    /**
     * Separators are applied before the columns are rebuilt.
     */
    fun setState(showHours: Boolean, showMinutes: Boolean, showSeconds: Boolean,
                 @ArrayRes separatorsId: Int) {
        separateWith(separatorsId)
        setColumns(showHours, showMinutes, showSeconds)
    }

    fun setOnTimeChangedListener(action: (Long) -> Unit) {
        this.onTimeChangedListener = object : OnTimeChangedListener {
            override fun onTimeChanged(time: Long) {
                action(time)
            }
        }
    }

    private fun getHourColumn(): PickerColumn = createTimeItemColumn(0, HOURS_MAX)

    private fun getMinuteColumn(): PickerColumn = createTimeItemColumn(0, MINUTES_MAX)

    private fun getSecondsColumn(): PickerColumn = createTimeItemColumn(0, SECONDS_MAX)

    private fun createTimeItemColumn(min: Int, max: Int): PickerColumn = PickerColumn().apply {
        labelFormat = "%02d"
        minValue = min
        maxValue = max
    }

    /**
     * Example: 3725 gives 3725 / 3600 = 1 hour, 3725 % 3600 / 60 = 2 minutes, and 3725 % 60 = 5
     * seconds.
     */
    fun setTime(totalSeconds: Long, animated: Boolean = false) {
        val hoursInput = totalSeconds / SECONDS_IN_HOUR
        val minutesInput = totalSeconds % SECONDS_IN_HOUR / SECONDS_IN_MINUTE
        val secondsInput = totalSeconds % SECONDS_IN_MINUTE

        setTime(hoursInput, minutesInput, secondsInput, animated)
    }

    private fun setTime(hoursInput: Long, minutesInput: Long, secondsInput: Long, animated: Boolean = false) {
        // Values are applied later on the view's message queue, not during this call.
        post {
            columnHoursIndex?.let { setColumnValue(it, hoursInput.toInt(), animated) }
            columnMinutesIndex?.let { setColumnValue(it, minutesInput.toInt(), animated) }
            columnSecondsIndex?.let { setColumnValue(it, secondsInput.toInt(), animated) }
        }
    }

    /**
     * Returns the sum in seconds, for example 1 h, 2 m, 5 s gives 3600 + 120 + 5 = 3725.
     */
    private fun getTime(): Long {
        var time = 0L

        columnHoursIndex?.let {
            time += TimeUnit.HOURS.toSeconds(getColumnAt(it).currentValue.toLong())
        }
        columnMinutesIndex?.let {
            time += TimeUnit.MINUTES.toSeconds(getColumnAt(it).currentValue.toLong())
        }
        columnSecondsIndex?.let {
            time += getColumnAt(it).currentValue.toLong()
        }

        return time
    }

    /**
     * Assumes the column view at this index is a VerticalGridView. Its adapter is refreshed so
     * that a changed range is shown.
     */
    private fun notifyColumnChanged(index: Int) {
        (mColumnViews[index] as VerticalGridView)
                .adapter?.notifyDataSetChanged()
    }

    /**
     * Lowering the maximum below the current value also moves the value down, for example minutes
     * at 45 become 0 when the maximum is set to 0.
     */
    private fun setMaxValue(columnIndex: Int, maxValue: Int) {
        getColumnAt(columnIndex).apply {
            this.maxValue = maxValue
            if (maxValue < currentValue) {
                setColumnValue(columnIndex, maxValue, false)
            }
        }
        notifyColumnChanged(columnIndex)
    }

    override fun focusSearch(focused: View, direction: Int): View? {
        // At the first column moving left, or at the last column moving right, focus leaves the
        // picker through the parent's search.
        return if (direction == View.FOCUS_LEFT && selectedColumn == 0
                || direction == View.FOCUS_RIGHT && selectedColumn == columnsCount - 1) {
            parent.focusSearch(this, direction)
        } else {
            super.focusSearch(focused, direction)
        }
    }

    override fun onColumnValueChanged(column: Int, newVal: Int) {
        super.onColumnValueChanged(column, newVal)
        columnHoursIndex?.let { hoursIndex ->
            if (column == hoursIndex) {
                // At the maximum hour the minutes and seconds are limited to zero
                val relativeColumns = listOfNotNull(columnMinutesIndex, columnSecondsIndex)
                // HOURS_MAX is 24, so choosing 24 pins minutes and seconds to 0, which makes
                // 24:00:00 the longest value. Any other hour restores the 59 limits.
                if (newVal == HOURS_MAX) {
                    relativeColumns.forEach {
                        setMaxValue(it, 0)
                    }
                } else {
                    relativeColumns.forEach {
                        setMaxValue(it, if (it == columnMinutesIndex) MINUTES_MAX else SECONDS_MAX)
                    }
                }
            }
        }
        // The listener gets the total seconds after every column change, after any clamping above.
        onTimeChangedListener?.onTimeChanged(getTime())
    }

    fun interface OnTimeChangedListener {
        fun onTimeChanged(time: Long)
    }

    companion object {
        private const val VISIBLE_COLUMN_ALPHA = 0.7f
        /**
         * These resolve to 24 hours, 59 minutes, 59 seconds, 3600 seconds per hour and 60 seconds
         * per minute.
         */
        private val HOURS_MAX = TimeUnit.DAYS.toHours(1).toInt()
        private val MINUTES_MAX = TimeUnit.HOURS.toMinutes(1).toInt() - 1
        private val SECONDS_MAX = TimeUnit.MINUTES.toSeconds(1).toInt() - 1
        private val SECONDS_IN_HOUR = TimeUnit.HOURS.toSeconds(1)
        private val SECONDS_IN_MINUTE = TimeUnit.MINUTES.toSeconds(1)
    }
}
