/*
 * Binds a radio row. A click hands the item's id to its callback, and this holder changes the
 * check mark only in bind.
 */
package com.talnemex.androidtv.guided.holders

import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import com.talnemex.androidtv.guided.GuidedAction
import com.talnemex.difflist.DiffViewHolder
import com.talnemex.leanback.R

/** Holds [GuidedAction.Radio]: a title with a check mark when selected; a click passes the action's id. */
internal class GuidedActionRadioHolder(itemView: View) : DiffViewHolder<GuidedAction.Radio>(itemView) {
    private val titleView = itemView.findViewById<TextView>(R.id.title)
    private val checkView = itemView.findViewById<CompoundButton>(R.id.checkbox)

    init {
        itemView.isFocusable = true
        // Passing the id lets one callback serve a whole group and tell which radio was chosen.
        itemView.setOnClickListener { item?.let { it.onClick(it.id) } }
        itemView.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) item?.triggerFocusGain() }
    }

    override fun bind(item: GuidedAction.Radio) {
        titleView.text = item.title
        checkView.isChecked = item.selected
    }
}
