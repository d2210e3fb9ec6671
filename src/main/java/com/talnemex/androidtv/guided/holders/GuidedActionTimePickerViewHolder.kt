/*
 * Binds a TimePicker action to a TvTimePicker. bind picks the columns and separators from the
 * action's type and sets the initial time. The listeners in init send clicks to onApply and time
 * changes to onTimeChanged for the currently bound item.
 */
package com.talnemex.androidtv.guided.holders

import android.view.View
import androidx.leanback.widget.picker.TvTimePicker
import com.talnemex.leanback.R
import com.talnemex.androidtv.guided.GuidedAction
import com.talnemex.difflist.DiffViewHolder

/**
 * Holds [GuidedAction.TimePicker]
 */
internal class GuidedActionTimePickerViewHolder(itemView: View) :
    DiffViewHolder<GuidedAction.TimePicker>(itemView) {
    private val picker = itemView.findViewById<TvTimePicker>(R.id.timePicker)

    override fun bind(item: GuidedAction.TimePicker) {
        // The three flags select the active columns: the first two for HOURS_MINUTES and the last
        // two for MINUTES_SECONDS, each with its own separator array.
        when (item.type) {
            GuidedAction.TimePicker.Type.HOURS_MINUTES -> picker.setState(
                true,
                true,
                false,
                R.array.hours_minutes_time_picker_separators
            )
            GuidedAction.TimePicker.Type.MINUTES_SECONDS -> picker.setState(
                false,
                true,
                true,
                R.array.minutes_seconds_time_picker_separators
            )
            // A null type leaves the picker's column setup as it was, possibly from an earlier
            // bound item.
            null -> Unit
        }
        // A null initialTime resets the picker to 0, so no earlier item's time stays visible.
        picker.setTime(item.initialTime ?: 0)
    }

    init {
        picker.setOnClickListener { item?.onApply?.invoke() }
        picker.setOnTimeChangedListener {
            item?.onTimeChanged?.invoke(it)
        }
    }
}
