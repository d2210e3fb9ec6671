/*
 * Binds a segment to a row holding a title and a centered horizontal list whose DiffAdapter
 * receives the segment's items, plus a trailing "more" tile when the segment has more. itemId and
 * lastItem remember the previous bind. Rebinding the same segment updates the existing adapter in
 * place. A new segment id, or a changed first entry while the list is unfocused, detaches the
 * adapter first so the list starts over. The shared view pool lets sibling rows reuse card views.
 */
package com.talnemex.androidtv.holders

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManagerAndroidTv
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.androidtv.utils.adapter.HorizontalListAdapterCreator
import com.talnemex.androidtv.widget.ExtendedRecyclerView
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.DiffViewHolder
import com.talnemex.difflist.Diffable
import com.talnemex.leanback.R
import com.talnemex.utils.Log
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.SegmentItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.items.SegmentMoreItem
import com.talnemex.kotlin.extensions.recyclerview.setupDefaults
import com.talnemex.kotlin.extensions.recyclerview.addDivider

class SegmentViewHolder<T : SegmentItem>(
        itemView: View,
        router: Router,
        recyclerViewPool: RecyclerView.RecycledViewPool = RecyclerView.RecycledViewPool(),
        onItemFocused: (item: ContentIdentity) -> Unit = {},
        private val adapter: DiffAdapter = HorizontalListAdapterCreator.createAdapter(router) {
            // Default adapter is built once per holder and forwards focus on any card in the list
            // to onItemFocused, which must stay declared before this parameter.
            onItemFocused(it)
        },
        private val onMoreClick: (item: T) -> Unit
) : DiffViewHolder<T>(itemView) {

    private val list = itemView.findViewById<ExtendedRecyclerView>(R.id.list)

    private val title: TextView = itemView.findViewById(R.id.title)

    private val layoutManager: LinearLayoutManagerAndroidTv = LinearLayoutManagerAndroidTv.createCentered(list.context)

    private var itemId: String? = null
    // First entry of the previous bind; null disables the change check, so a new or reset row
    // never triggers an extra adapter reset.
    private var lastItem: Any? = null

    // Diffable values match by id alone, so an updated copy of the same content with id "a" counts
    // as unchanged; anything else uses equals.
    private fun Any.isDiffableEquals(other: Any?): Boolean = when {
        this is Diffable && other is Diffable -> id == other.id
        else -> this == other
    }

    // The first item differs from the last bound one while the list is not focused
    private fun isItemChanged(item: Any?) = item != null
            && lastItem != null
            && !list.hasFocus()
            && !item.isDiffableEquals(lastItem)

    init {
        list.setupDefaults()
        with(list) {
            isNestedScrollingEnabled = false
            setRecycledViewPool(recyclerViewPool)
            layoutManager = this@SegmentViewHolder.layoutManager
            list.addDivider(this@SegmentViewHolder.resources.getDimensionPixelSize(R.dimen.grid_items_divider_size)
            )
        }
    }

    override fun bind(item: T) {
        // A different segment resets the layout manager's focus position, detaches the adapter and
        // clears lastItem so isItemChanged stays false for this bind.
        if (itemId != item.id) {
            layoutManager.setFocusPosition()
            list.adapter = null
            lastItem = null
        }
        itemId = item.id

        title.text = item.name

        val firstItem = item.items.firstOrNull()
        // Same segment, but its first entry changed while the user is not in the list: detaching
        // here makes the later check reattach the adapter from scratch.
        if (isItemChanged(firstItem)) {
            Log.d(this, "resetting adapter")
            list.adapter = null
        }
        lastItem = firstItem

        // With hasMore, 10 items become 11 entries; the tile carries the segment id and hands the
        // whole segment to onMoreClick.
        val items = if (item.hasMore)
            item.items + SegmentMoreItem(item.id) { onMoreClick(item) }
        else item.items
        adapter.setItems(items)
        // Reattaches only after a detach or on first bind, so a plain rebind keeps scroll position
        // and relies on setItems.
        if (list.adapter != adapter) list.adapter = adapter
    }
}
