/*
 * Binds one related program event row with its preview, name and start date, plus an overlay that
 * reflects the selection flag. The click callback is handed to the base class wrapped, so that it
 * receives the bare event instead of the selection wrapper.
 */
package com.talnemex.v3.viewholders

import android.view.View
import android.widget.TextView
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.kotlin.extensions.view.isVisible
import com.talnemex.smartphone.R
import com.talnemex.utils.UiDateHelper
import com.talnemex.v3.items.ItemWithSelection
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.widgets.BaseImageView

class RelatedEventViewHolder(
    itemView: View,
    onItemClick: (ProgramEventItem) -> Unit
) : TypedViewHolder<ItemWithSelection<ProgramEventItem>>(itemView, { onItemClick(it.item) }) {

    private val previewView = itemView.findViewById<BaseImageView>(R.id.preview)
    private val titleView = itemView.findViewById<TextView>(R.id.title)
    private val dateView = itemView.findViewById<TextView>(R.id.date)
    private val selectedOverlay = itemView.findViewById<View>(R.id.selectedOverlay)

    override fun bind(item: ItemWithSelection<ProgramEventItem>) {
        // This is set on every bind so that a recycled row does not keep the previous row's
        // selection overlay.
        selectedOverlay.isVisible = item.selected
        val event = item.item
        previewView.setImageEntity(event.preview)
        titleView.text = event.name
        dateView.text = UiDateHelper.getFullDateWithFullDayOfWeek(event.startAt)
    }

}
