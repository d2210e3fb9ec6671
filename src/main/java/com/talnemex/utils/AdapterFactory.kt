package com.talnemex.utils

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** Adapters of a fixed list, for lists whose rows need no holder class of their own. */
object AdapterFactory {
    /** Each row's view comes from [createView] (called on the list) and is filled by [bind]. */
    fun <T> createAdapter(
        items: List<T>,
        createView: ViewGroup.() -> View,
        bind: (View, T) -> Unit
    ): RecyclerView.Adapter<RecyclerView.ViewHolder> = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(parent.createView()) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = bind(holder.itemView, items[position])

        override fun getItemCount(): Int = items.size
    }
}
