package com.talnemex.androidtv.holders

import android.view.View
import com.talnemex.difflist.TypedViewHolder

/** A header that only keeps its room in the grid; it shows no data. */
class EmptyHeaderHolder(itemView: View) : TypedViewHolder<Any>(itemView) {
    override fun bind(item: Any) {}
}
