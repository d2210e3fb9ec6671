package com.talnemex.androidtv.holders

import android.view.View
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.v3.items.HeaderItem

/**
 * A header row: what the [HeaderItem] wraps is bound by the holder given, made on the same view.
 * Adapters pick the holder by the class of the wrapped item, so it always fits.
 */
class GenericListViewHolder(
    itemView: View,
    private val holder: TypedViewHolder<in Nothing>
) : TypedViewHolder<HeaderItem<*>>(itemView) {

    @Suppress("UNCHECKED_CAST")
    override fun bind(item: HeaderItem<*>) {
        (holder as TypedViewHolder<Any>).bindItem(item.item)
    }

    override fun unbind() = holder.unbind()
}
