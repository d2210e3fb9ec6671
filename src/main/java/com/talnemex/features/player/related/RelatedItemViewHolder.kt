package com.talnemex.features.player.related

import android.view.View
import com.talnemex.difflist.DiffViewHolder
import com.talnemex.difflist.ItemTransitionListener
import com.talnemex.difflist.TypedViewHolder

/** Shows the wrapped item with the holder of its own type; a click opens the wrapper (with its position). */
class RelatedItemViewHolder<T : Any>(
    itemView: View,
    private val holder: TypedViewHolder<T>,
    transitionListener: ItemTransitionListener<in RelatedItemWrapper<T>>
) : DiffViewHolder<RelatedItemWrapper<T>>(itemView, transitionListener) {
    override fun bind(item: RelatedItemWrapper<T>) = holder.bindItem(item.item)

    override fun unbind() = holder.unbind()
}
