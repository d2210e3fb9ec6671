/*
 * Binds a whole tournament table inside one view holder, inflating its rows into a LinearLayout
 * rather than a nested list. On each bind, existing row views are reused, surplus ones are removed
 * from the end, and missing ones are inflated. A rebind after recycling therefore only adds or
 * drops the difference in row count. Removal by index assumes the container holds only these row
 * views, in the same order as rows.
 */
package com.talnemex.v3.viewholders

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.kotlin.extensions.view.inflateAndAttach
import com.talnemex.smartphone.R
import com.talnemex.v3.items.TournamentTableItem
import com.talnemex.widgets.BaseImageView

class TournamentTableViewHolder(
        itemView: View,
        onItemClick: ((TournamentTableItem) -> Unit)? = null,
        private val rowLayout: Int = R.layout.item_tournament_group_table_row
) : TypedViewHolder<TournamentTableItem>(itemView, onItemClick) {
    private val rowsContainer = itemView.findViewById<LinearLayout>(R.id.rowsContainer)
    private val tableTitle = itemView.findViewById<TextView>(R.id.tableTitle)
    /**
     * Row holders in container order. This list must stay the same length and order as
     * rowsContainer's children, because surplus removal uses one index for both.
     */
    private val rows = mutableListOf<RowHolder>()

    override fun bind(item: TournamentTableItem) {
        tableTitle.text = item.name

        // Remove surplus rows from the end so indices stay valid
        (item.rows.size until rows.size).reversed().forEach {
            // With 5 cached rows and 3 new ones, indices 4 then 3 are removed. An empty item.rows
            // clears every row, and a longer item.rows removes nothing.
            rowsContainer.removeViewAt(it)
            rows.removeAt(it)
        }

        // Indices that already have a holder reuse it. Each later index inflates a new one, which
        // is appended at the end and so stays aligned with the container.
        item.rows.forEachIndexed { index, itemRow ->
            val holder = rows.getOrNull(index) ?: createAndAddHolder()
            holder.apply {
                flag.setImageEntity(itemRow.competitorFlag)
                title.text = itemRow.competitorName
                played.text = itemRow.played.toString()
                won.text = itemRow.won.toString()
                drawn.text = itemRow.drawn.toString()
                lost.text = itemRow.lost.toString()
                points.text = itemRow.points.toString()
            }
        }
    }

    private fun createAndAddHolder(): RowHolder {
        val view = rowsContainer.inflateAndAttach(rowLayout)
        // Adding to rows right after attaching keeps both lists the same length.
        return RowHolder(view).also { rows.add(it) }
    }

    private class RowHolder(view: View) {
        val flag = view.findViewById<BaseImageView>(R.id.flag)
        val title = view.findViewById<TextView>(R.id.title)
        val played = view.findViewById<TextView>(R.id.played)
        val won = view.findViewById<TextView>(R.id.won)
        val drawn = view.findViewById<TextView>(R.id.drawn)
        val lost = view.findViewById<TextView>(R.id.lost)
        val points = view.findViewById<TextView>(R.id.points)
    }
}
