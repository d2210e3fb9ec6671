/*
 * Provides a day, month and year picker for TV, built on the leanback Picker, that keeps its date
 * between the start of 1900 and the start of 2100. One Calendar holds the selected date. User
 * scrolling goes through onColumnValueChanged, and setDateMillis applies a date set by code. Both
 * paths clamp the calendar and then post updateSpinners. That update recomputes each column's
 * range from the larger fields, so values past the bounds cannot be picked. The constructor sets
 * up the columns and grid layout, then forces a column alpha through reflection.
 */
package com.talnemex.androidtv.screens.dateFilter

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup

import androidx.leanback.widget.VerticalGridView
import androidx.leanback.widget.picker.Picker
import androidx.leanback.widget.picker.PickerColumn

import com.talnemex.leanback.R

import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.Locale
import com.talnemex.kotlin.extensions.view.children

class TvDatePicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = 0
) : Picker(context, attrs, defStyleAttr) {

    /**
     * The single source of truth for the date; every write is followed by clampDate.
     */
    private val calendar = Calendar.getInstance()
    private lateinit var dayColumn: PickerColumn
    private lateinit var monthColumn: PickerColumn
    private lateinit var yearColumn: PickerColumn

    init {
        setupColumns()
        configureGrid()
        isActivated = true
        setVisibleColumnAlpha()
    }

    private fun setupColumns() {
        // Four empty entries, one more than the three columns, so no text appears around or
        // between the columns.
        separators = listOf("", "", "", "")

        dayColumn = PickerColumn().apply {
            labelFormat = "%02d"
        }
        monthColumn = PickerColumn().apply {
            staticLabels = DateFormatSymbols.getInstance(Locale.getDefault()).months
        }
        yearColumn = PickerColumn().apply {
            labelFormat = "%d"
        }

        setColumns(listOf(dayColumn, monthColumn, yearColumn))

        // Posted, so the first sync of ranges and values runs after construction finishes.
        updateSpinners(animate = false)
    }

    /**
     * Only the bounds can be written here: a date before minDate becomes minDate, and a date after
     * maxDate becomes maxDate.
     */
    private fun clampDate() {
        when {
            calendar.before(minDate) -> calendar.timeInMillis = minDate.timeInMillis
            calendar.after(maxDate) -> calendar.timeInMillis = maxDate.timeInMillis
        }
    }

    private fun configureGrid() {
        // Expects child 1 of the picker's first child to be a VerticalGridView, or the cast
        // throws.
        val picker = getChildAt(0) as ViewGroup
        val children = picker.children
        (children[1] as VerticalGridView).apply {
            setGravity(Gravity.CENTER)
            setColumnWidth(resources.getDimensionPixelSize(R.dimen.date_picker_month_width))
        }
    }

    private fun setColumnMax(column: PickerColumn, value: Int): Boolean {
        if (value != column.maxValue) {
            column.maxValue = value
            return true
        }
        return false
    }

    private fun setColumnMin(column: PickerColumn, value: Int): Boolean {
        if (value != column.minValue) {
            column.minValue = value
            return true
        }
        return false
    }

    /**
     * With compareCal the column is capped at maxDate's field, otherwise at the calendar's actual
     * maximum. For example, the DAY_OF_MONTH cap for February 2000 is 29. Returns whether the cap
     * changed.
     */
    private fun updateMaxValue(
        column: PickerColumn,
        calendarField: Int,
        compareCal: Boolean
    ): Boolean {
        return if (compareCal) {
            setColumnMax(column, maxDate.get(calendarField))
        } else {
            setColumnMax(column, calendar.getActualMaximum(calendarField))
        }
    }

    private fun updateMinValue(
        column: PickerColumn,
        calendarField: Int,
        compareCal: Boolean
    ): Boolean {
        return if (compareCal) {
            setColumnMin(column, minDate.get(calendarField))
        } else {
            setColumnMin(column, calendar.getActualMinimum(calendarField))
        }
    }

    private fun setDate(year: Int, month: Int, dayOfMonth: Int) {
        calendar.set(year, month, dayOfMonth)
        clampDate()
    }

    private fun setVisibleColumnAlpha() {
        // Sets the private visible column alpha of Picker via reflection
        val classSuper = TvDatePicker::class.java.superclass ?: return
        // Writes 0.8 into the superclass's private mVisibleColumnAlpha field.
        val field = classSuper.getDeclaredField("mVisibleColumnAlpha")
        if (field != null) {
            field.isAccessible = true
            field.setFloat(this, 0.8f)
        }
    }

    private fun updateSpinners(animate: Boolean) {
        // Posted so the update runs on the UI thread.
        post { updateSpinnersImpl(animate) }
    }

    private fun updateSpinnersImpl(animate: Boolean) {
        val pickerSpinnerIndices = intArrayOf(0, 1, 2)
        var compareMax = true
        var compareMin = true
        // Walks year, month, day. A column is bounded by minDate or maxDate only while every
        // larger field equals that bound. At year 2100 the month is capped at January, and then
        // the day at 1. At year 2000 the caps are 11 and the month's length.
        for (i in calendarFields.indices.reversed()) {
            if (pickerSpinnerIndices[i] < 0) continue
            val calendarField = calendarFields[i]

            val column = getColumnAt(pickerSpinnerIndices[i])
            val changed = updateMinValue(column, calendarField, compareMin) or
                updateMaxValue(column, calendarField, compareMax)
            // Computed after this column's range is set, so the flag only narrows the smaller
            // columns.
            compareMin = compareMin and (calendar.get(calendarField) == minDate.get(calendarField))
            compareMax = compareMax and (calendar.get(calendarField) == maxDate.get(calendarField))

            if (changed) {
                // The column is re-set only when its range changed; its value is applied every
                // time.
                setColumnAt(pickerSpinnerIndices[i], column)
            }
            setColumnValue(pickerSpinnerIndices[i], calendar.get(calendarField), animate)
        }
    }

    fun setDateMillis(date: Long, animate: Boolean) {
        if (calendar.timeInMillis != date) {
            calendar.timeInMillis = date
            clampDate()
            updateSpinners(animate)
        }
    }

    val date: Long
        get() = calendar.timeInMillis

    /**
     * Applies the step as a delta on a copy of the calendar, so larger fields roll over. For
     * example, day 31 to 32 in January gives February 1. Moving the month from January 31 gives
     * the last day of February.
     */
    override fun onColumnValueChanged(column: Int, newVal: Int) {
        val temp = Calendar.getInstance().apply {
            timeInMillis = calendar.timeInMillis
        }
        val oldValue = getColumnAt(column).currentValue
        when (column) {
            0 -> temp.add(Calendar.DAY_OF_MONTH, newVal - oldValue)
            1 -> temp.add(Calendar.MONTH, newVal - oldValue)
            2 -> temp.add(Calendar.YEAR, newVal - oldValue)
            else -> throw IllegalArgumentException()
        }

        // Re-setting the rolled fields also clamps them, so scrolling past 2100 lands on maxDate.
        setDate(temp.get(Calendar.YEAR), temp.get(Calendar.MONTH), temp.get(Calendar.DAY_OF_MONTH))
        updateSpinners(animate = false)
    }

    companion object {

        /**
         * Ordered to match the column indices: day 0, month 1, year 2.
         */
        private val calendarFields = intArrayOf(
            Calendar.DAY_OF_MONTH,
            Calendar.MONTH,
            Calendar.YEAR
        )

        private val minDate = yearStart(1900)
        private val maxDate = yearStart(2100)

        private fun yearStart(year: Int): Calendar {
            // Only year, month and day are set, so the time of day comes from the moment the
            // bounds were created.
            return Calendar.getInstance().apply { set(year, 0, 1) }
        }
    }
}
