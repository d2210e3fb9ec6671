/*
 * Binds a RangeValuePicker action to a half-circle seek bar. bind sets the range, step, current
 * value and optional gradient. The value listener formats each new value with its units into the
 * label and forwards the raw value to onChangeValue. A click calls onApply.
 */
package com.talnemex.androidtv.guided.holders

import android.view.View
import android.widget.TextView
import com.talnemex.leanback.R
import com.talnemex.utils.NumberUtils
import com.talnemex.androidtv.guided.GuidedAction
import com.talnemex.androidtv.widget.HalfCircleSeekBar
import com.talnemex.difflist.DiffViewHolder

/**
 * Holder for [GuidedAction.RangeValuePicker]
 */
internal class GuidedActionRangePickerViewHolder(itemView: View) :
    DiffViewHolder<GuidedAction.RangeValuePicker>(itemView) {
    private val slider = itemView.findViewById<HalfCircleSeekBar>(R.id.picker)
    private val valueText = itemView.findViewById<TextView>(R.id.valueText)

    override fun bind(item: GuidedAction.RangeValuePicker) = with(item) {
        // A null current value is passed on as null, and an Int current value is widened to
        // Double.
        slider.setRange(min, max, step, current?.toDouble())
        // Without colorsDecoration the slider keeps its previous gradient.
        if (colorsDecoration != null) slider.gradientColors = colorsDecoration.toIntArray()
    }

    init {
        slider.setOnClickListener { item?.onApply?.invoke() }
        slider.setOnValueChangedListener {
            // When current is an Int the value is truncated to a whole number, so 3.7 shows "3".
            // Otherwise NumberUtils formats it with 2 decimals.
            val value = if (item?.current is Int) it.toInt().toString()
            else NumberUtils.format(it, 2)
            valueText.text = itemView.resources
                .getString(R.string.value_units, value, item?.units)
            item?.onChangeValue?.invoke(it)
        }
    }
}
