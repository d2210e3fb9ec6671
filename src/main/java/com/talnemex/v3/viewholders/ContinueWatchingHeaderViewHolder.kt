/*
 * Binds a ContinueWatchingHeader by copying its text into the title view. No click handler is
 * passed to the base holder, unlike the other holders here.
 */
package com.talnemex.v3.viewholders

import android.view.View
import android.widget.TextView
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.smartphone.R
import com.talnemex.v3.items.ContinueWatchingHeader

class ContinueWatchingHeaderViewHolder(itemView: View) :
        TypedViewHolder<ContinueWatchingHeader>(itemView) {

    private val title: TextView = itemView.findViewById(R.id.title)

    override fun bind(item: ContinueWatchingHeader) {
        title.text = item.text
    }
}
