package com.talnemex.difflist

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Told which item was opened and which of its views take part in the screen transition. */
interface ItemTransitionListener<T> {
    fun onItemTransition(item: T, transitedViews: List<View>)
}

/**
 * A holder bound to one item type. A click on the item view calls onItemClick with the bound item.
 */
abstract class TypedViewHolder<T>(
    itemView: View,
    private val onItemClick: ((T) -> Unit)? = null
) : RecyclerView.ViewHolder(itemView) {
    var item: T? = null
        private set

    init {
        if (onItemClick != null) {
            itemView.setOnClickListener { item?.let { onItemClick.invoke(it) } }
        }
    }

    abstract fun bind(item: T)

    open fun unbind() {}

    /** Called by the adapter: keeps the item and binds it. */
    fun bindItem(item: T) {
        this.item = item
        bind(item)
    }

    /** The resources of the item view, for binding. */
    val resources: android.content.res.Resources get() = itemView.resources

    /** The context of the item view, for binding. */
    val context: android.content.Context get() = itemView.context
}

/**
 * A holder whose click opens the item with a transition: the listener gets the item and the views
 * named by getTransitedViews (none unless overridden). onClick, when given, is called instead.
 */
abstract class DiffViewHolder<T>(
    itemView: View,
    private val transitionListener: ItemTransitionListener<in T>? = null,
    private val onClick: ((T) -> Unit)? = null
) : TypedViewHolder<T>(itemView) {
    init {
        if (transitionListener != null || onClick != null) {
            itemView.setOnClickListener {
                item?.let { current ->
                    if (onClick != null) onClick.invoke(current)
                    else transitionListener?.onItemTransition(current, getTransitedViews())
                }
            }
        }
    }

    open fun getTransitedViews(): List<View> = emptyList()
}
