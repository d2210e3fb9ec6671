/*
 * Shows a header item's text in a single title view; the star projection lets a HeaderItem of any
 * type argument bind here.
 */
package com.talnemex.v3.viewholders

import android.view.View
import android.widget.TextView
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.smartphone.R
import com.talnemex.v3.items.HeaderItem

class TextHeaderViewHolder(itemView: View) : TypedViewHolder<HeaderItem<*>>(itemView) {

    private val title = itemView.findViewById<TextView>(R.id.title)

    override fun bind(item: HeaderItem<*>) {
        title.text = item.text
    }
}
