/*
 * Shows a collection title as the header row of a list, setting one text view, which is looked up
 * once at construction.
 */
package com.talnemex.androidtv.holders

import android.view.View
import android.widget.TextView
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.leanback.R
import com.talnemex.v3.items.CollectionTitle

/** The title row of a list. */
class TitleHeaderViewHolder(itemView: View) : TypedViewHolder<CollectionTitle>(itemView) {
    private val titleView: TextView = itemView.findViewById(R.id.title)

    override fun bind(item: CollectionTitle) {
        titleView.text = item.title
    }
}
