package com.talnemex.difflist

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Shows a list of items of the kinds registered in its factory. A new list is compared with the shown
 * one: items with the same id (WithId) or equal items are the same item, moved or changed in place;
 * equal items have the same content. In a GridLayoutManager, full-span kinds take the whole row.
 */
class DiffAdapter(private val kinds: List<ItemKind>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class ItemKind(
        val viewType: Int,
        val layoutId: Int,
        val spanSize: Int,
        val isFullSpan: Boolean,
        val maxRecycledViews: Int,
        val accepts: (Any) -> Boolean,
        val create: (ViewGroup) -> TypedViewHolder<*>,
        val itemClass: Class<*>? = null
    )

    var items: List<Any> = emptyList()
        private set

    fun setItems(newItems: List<Any>) {
        val old = items
        items = newItems.toList()
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size
            override fun getNewListSize() = items.size
            override fun areItemsTheSame(oldPosition: Int, newPosition: Int) =
                isSameItem(old[oldPosition], items[newPosition])
            override fun areContentsTheSame(oldPosition: Int, newPosition: Int) =
                old[oldPosition] == items[newPosition]
        }).dispatchUpdatesTo(this)
    }

    fun showItems(newItems: List<Any>) = setItems(newItems)

    /** Shows no items. */
    fun clean() = setItems(emptyList())

    fun getItem(position: Int): Any = items[position]

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int): Int = kindOf(items[position]).viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        kinds.first { it.viewType == viewType }.create(parent)

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as TypedViewHolder<Any>).bindItem(items[position])
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        (holder as? TypedViewHolder<*>)?.unbind()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        kinds.forEach { recyclerView.recycledViewPool.setMaxRecycledViews(it.viewType, it.maxRecycledViews) }
        val layoutManager = recyclerView.layoutManager as? GridLayoutManager ?: return
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val kind = kindOf(items[position])
                return if (kind.isFullSpan) layoutManager.spanCount else minOf(kind.spanSize, layoutManager.spanCount)
            }
        }
    }

    /** The kind registered for the item's own class, else the first that takes it (a kind of one of its supertypes). */
    private fun kindOf(item: Any): ItemKind =
        kinds.firstOrNull { it.itemClass == item.javaClass && it.accepts(item) } ?: kinds.firstOrNull { it.accepts(item) }
            ?: throw IllegalStateException("No holder registered for ${item.javaClass}")

    private fun isSameItem(old: Any, new: Any): Boolean =
        if (old is WithId && new is WithId) old.javaClass == new.javaClass && old.id == new.id else old == new

    companion object {
        /** An adapter of its own kinds, with no context for the holder creators. */
        fun create(init: DiffAdapterFactory.Builder<Unit>.() -> Unit): DiffAdapter = DiffAdapterFactory(init = init).create(Unit)
    }
}
