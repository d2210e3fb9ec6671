/*
 * Binds a match card item to four text views: a title joined from the card's title and stage
 * label, one line per competitor, and the start date and time. bind sets every view, so a recycled
 * holder keeps nothing from its previous item.
 */
package com.talnemex.androidtv.holders

import android.text.format.DateUtils
import android.view.View
import android.widget.TextView
import com.talnemex.difflist.DiffViewHolder
import com.talnemex.difflist.ItemTransitionListener
import com.talnemex.leanback.R
import com.talnemex.v3.items.CardItem2
import com.talnemex.v3.items.MatchCompetitorItem

/** A match card: its title, each competitor with its score (when known) and the start time. */
class MatchCardViewHolder(
    itemView: View,
    transitionListener: ItemTransitionListener<in CardItem2>? = null
) : DiffViewHolder<CardItem2>(itemView, transitionListener) {
    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val firstView: TextView = itemView.findViewById(R.id.firstCompetitor)
    private val secondView: TextView = itemView.findViewById(R.id.secondCompetitor)
    private val dateView: TextView = itemView.findViewById(R.id.date)

    override fun bind(item: CardItem2) {
        // An empty title is dropped before joining, so title "" with stage "Final" gives "Final".
        // A title with a null stage gives the title alone, and both missing gives "".
        titleView.text = listOfNotNull(item.title.takeIf { it.isNotEmpty() }, item.stageLabel).joinToString(" · ")
        firstView.text = item.firstCompetitor.describe()
        secondView.text = item.secondCompetitor.describe()
        dateView.text = DateUtils.formatDateTime(
            itemView.context, item.startAt.time,
            DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_ABBREV_ALL
        )
    }

    /**
     * A null competitor gives an empty line. A competitor without a score shows only its name;
     * otherwise the name, two spaces and the score.
     */
    private fun MatchCompetitorItem?.describe(): String =
        this?.let { competitor -> competitor.score?.let { "${competitor.name}  $it" } ?: competitor.name }.orEmpty()
}
