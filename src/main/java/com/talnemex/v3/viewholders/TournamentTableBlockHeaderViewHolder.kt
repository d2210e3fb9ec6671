/*
 * Binds a tournament table block header, showing the More button only when the header reports more
 * rows.
 */
package com.talnemex.v3.viewholders

import android.view.View
import android.widget.Button
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.v3.items.CompetitionStageItem
import com.talnemex.v3.items.TournamentTableBlockHeader

class TournamentTableBlockHeaderViewHolder(itemView: View, onMoreClick: (CompetitionStageItem.SingleTableStage) -> Unit) : TypedViewHolder<TournamentTableBlockHeader>(itemView) {

    private val more = itemView.findViewById<Button>(R.id.more)

    init {
        more.setOnClickListener {
            // The click forwards the bound header's stage, so nothing is forwarded until an item
            // is bound.
            item?.stage?.also { onMoreClick(it) }
        }
    }

    override fun bind(item: TournamentTableBlockHeader) {
        more.setVisible(item.hasMore)
    }
}
