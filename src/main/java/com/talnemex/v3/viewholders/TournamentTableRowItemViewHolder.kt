/*
 * Fills one standings row of a tournament table from a row item: competitor name and flag, rank,
 * and the played, won, drawn, lost and points counts. The row background alternates by rank to
 * give a striped table.
 */
package com.talnemex.v3.viewholders

import androidx.core.content.ContextCompat
import android.view.View
import android.widget.TextView
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.smartphone.R
import com.talnemex.v3.items.TournamentTableRowItem
import com.talnemex.widgets.BaseImageView

class TournamentTableRowItemViewHolder(itemView: View) : TypedViewHolder<TournamentTableRowItem>(itemView) {
    private val competitorName = itemView.findViewById<TextView>(R.id.competitorName)
    private val competitorFlag = itemView.findViewById<BaseImageView>(R.id.competitorFlag)
    private val number = itemView.findViewById<TextView>(R.id.number)
    private val games = itemView.findViewById<TextView>(R.id.games)
    private val wins = itemView.findViewById<TextView>(R.id.wins)
    private val draws = itemView.findViewById<TextView>(R.id.draws)
    private val losses = itemView.findViewById<TextView>(R.id.losses)
    private val score = itemView.findViewById<TextView>(R.id.score)

    override fun bind(item: TournamentTableRowItem) {
        // Even ranks get the placeholder background and odd ranks stay transparent, so rank 2 is
        // shaded and rank 3 is not. Both branches set a color, so a recycled view never keeps the
        // shade of its previous row.
        itemView.setBackgroundColor(
                ContextCompat.getColor(
                        itemView.context,
                        if (item.rank % 2 == 0) R.color.item_tournament_placeholder_background else android.R.color.transparent
                )
        )

        competitorName.text = item.competitorName
        competitorFlag.setImageEntity(item.competitorFlag)
        // The number shown is the item's rank, so the displayed position comes from the data
        // rather than from the adapter position.
        number.text = item.rank.toString()
        games.text = item.played.toString()
        wins.text = item.won.toString()
        draws.text = item.drawn.toString()
        losses.text = item.lost.toString()
        score.text = item.points.toString()
    }
}
