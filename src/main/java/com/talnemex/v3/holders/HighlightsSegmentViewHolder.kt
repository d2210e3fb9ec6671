/*
 * Binds a highlights segment to a horizontal row of highlight items, each of which opens its
 * highlight through the router when tapped.
 */
package com.talnemex.v3.holders

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.smartphone.R
import com.talnemex.v3.items.HighligtsSegment
import com.talnemex.v3.items.MatchHighlightItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.HighlightItemViewHolder

/** A match's highlights in a row; a tap plays the highlight. */
class HighlightsSegmentViewHolder(itemView: View, router: Router) : TypedViewHolder<HighligtsSegment>(itemView) {
    private val adapter = DiffAdapter.create {
        // The router is captured once, so every row routes through the one given to the holder.
        register<MatchHighlightItem>(R.layout.item_match_highlight) { HighlightItemViewHolder(it) { item -> router.showHighlight(item) } }
    }

    init {
        itemView.findViewById<RecyclerView>(R.id.list).let {
            // Horizontal and not reversed, so the highlights run in list order from the start
            // edge.
            it.layoutManager = LinearLayoutManager(it.context, LinearLayoutManager.HORIZONTAL, false)
            it.adapter = adapter
        }
    }

    /**
     * Each bind replaces the row's items with the segment's highlights.
     */
    override fun bind(item: HighligtsSegment) = adapter.setItems(item.highlights)
}
