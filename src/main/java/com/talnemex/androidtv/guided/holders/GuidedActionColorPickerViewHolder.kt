/*
 * Binds a ColorPicker action to a ColorPickerSeekBar. The listeners set in init read the currently
 * bound item at event time. A click calls onApply, and each color change tints the sprite image
 * and is passed to onColorChange.
 */
package com.talnemex.androidtv.guided.holders

import android.view.View
import com.talnemex.leanback.R
import com.talnemex.androidtv.guided.GuidedAction
import com.talnemex.androidtv.widget.ColorPickerSeekBar
import com.talnemex.difflist.DiffViewHolder
import com.talnemex.widgets.BaseImageView

/**
 * Holds [GuidedAction.ColorPicker]
 */
internal class GuidedActionColorPickerViewHolder(itemView: View) :
    DiffViewHolder<GuidedAction.ColorPicker>(itemView) {
    private val picker = itemView.findViewById<ColorPickerSeekBar>(R.id.colorPicker)
    private val spriteView: BaseImageView = itemView.findViewById(R.id.sprite)

    override fun bind(item: GuidedAction.ColorPicker) {
        // A null selectedColor leaves the picker's existing initialColor, which a recycled holder
        // may carry over from an earlier item.
        item.selectedColor?.let { picker.initialColor = it }
    }

    init {
        // While no item is bound, the safe calls make both listeners do nothing.
        picker.setOnClickListener { item?.onApply?.invoke() }
        picker.setOnColorChangeListener {
            spriteView.setColorFilter(it)
            item?.onColorChange?.invoke(it)
        }
    }
}
