package com.talnemex.v3.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.v3.items.MovieDetailsHeaderItem
import com.talnemex.v3.items.SeriesDetailsHeaderItem

/** The head of a movie's details: its name, and the button that bookmarks it or removes the bookmark. */
class MovieDetailsHeaderViewHolder(
    itemView: View,
    addToBookmarks: () -> Unit,
    removeFromBookmarks: () -> Unit
) : TypedViewHolder<MovieDetailsHeaderItem>(itemView) {
    private val name: TextView = itemView.findViewById(R.id.name)
    private val add: ImageView = itemView.findViewById(R.id.addToBookmarks)
    private val remove: ImageView = itemView.findViewById(R.id.removeFromBookmarks)

    init {
        add.setOnClickListener { addToBookmarks() }
        remove.setOnClickListener { removeFromBookmarks() }
    }

    override fun bind(item: MovieDetailsHeaderItem) {
        name.text = item.info.name
        add.setVisible(item.favorite == false)
        remove.setVisible(item.favorite == true)
    }
}

/** The head of a series' details (the same layout as a movie's): its name; a series has no bookmark. */
fun vodDetailsHeaderHolder(itemView: View) = object : TypedViewHolder<SeriesDetailsHeaderItem>(itemView) {
    init {
        itemView.findViewById<View>(R.id.addToBookmarks).setVisible(false)
        itemView.findViewById<View>(R.id.removeFromBookmarks).setVisible(false)
    }

    override fun bind(item: SeriesDetailsHeaderItem) {
        itemView.findViewById<TextView>(R.id.name).text = item.info.name
    }
}
