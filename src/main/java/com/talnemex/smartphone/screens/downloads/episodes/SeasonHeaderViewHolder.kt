/*
 * Binds a season title row whose whole surface toggles deletion in selection mode. The listener is
 * created once and reused, and it reads the item bound at click time.
 */
package com.talnemex.smartphone.screens.downloads.episodes

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R

class SeasonHeaderViewHolder(itemView: View, onDeleteMarkClick: (SeasonHeader) -> Unit) : TypedViewHolder<SeasonHeader>(itemView) {
    private val title = itemView.findViewById<TextView>(R.id.title)
    private val deleteMark = itemView.findViewById<ImageView>(R.id.deleteMark)
    private val clickListener = View.OnClickListener {
        item?.let(onDeleteMarkClick)
    }

    override fun bind(item: SeasonHeader) {
        // A null markedToDelete means selection mode is off, so the row is made unclickable.
        // Clearing the listener is needed because a recycled holder may have been bound with one
        // earlier.
        itemView.setOnClickListener(if (item.markedToDelete != null) clickListener else null)
        itemView.isClickable = item.markedToDelete != null

        // The season number is passed as a string, so 2 is shown as "2" inside the season_number
        // text.
        title.text = resources.getString(R.string.season_number, item.seasonNumber.toString())
        deleteMark.setVisible(item.markedToDelete != null)
        deleteMark.setImageResource(if (item.markedToDelete == true) R.drawable.ic_icon_check_circle else R.drawable.ic_icon_check_circle_empty)
    }
}
