package com.talnemex.androidtv.holders

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManagerAndroidTv
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.leanback.R
import com.talnemex.v3.items.ProfileRowItem
import com.talnemex.v3.items.RowItem

/**
 * A horizontal row of cards inside a vertical list: the row item's cards go to [adapter].
 * [fixedSize] tells the row's list that its cards never change its size.
 */
class RowViewHolder(
    itemView: View,
    private val adapter: DiffAdapter,
    fixedSize: Boolean = false
) : TypedViewHolder<Any>(itemView) {
    private val list: RecyclerView = itemView.findViewById<RecyclerView>(R.id.row_list).apply {
        // As the main page's rows: a card not laid out yet is scrolled to first, the focus stays on the last card
        // and leaves the first to the left.
        layoutManager = LinearLayoutManagerAndroidTv.createCentered(context)
        setHasFixedSize(fixedSize)
        adapter = this@RowViewHolder.adapter
    }

    override fun bind(item: Any) {
        when (item) {
            is ProfileRowItem -> adapter.setItems(item.profiles)
            is RowItem -> adapter.setItems(item.items)
        }
    }
}
