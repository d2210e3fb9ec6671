/*
 * Holds the items a bound adapter reads. Each update swaps in a copy of the new items, diffs it
 * against the old ones with DiffUtil, and forwards the inserts, removals and moves it finds to the
 * registered list-change callbacks.
 */
package com.talnemex.utils.binding

import android.databinding.ListChangeRegistry
import android.databinding.ObservableList
import android.support.v7.util.DiffUtil
import android.support.v7.util.ListUpdateCallback
import java.util.AbstractList

/**
 * A list that bound adapters observe. update replaces the items and reports only what changed
 * (items are compared by equals).
 */
class DiffObservableList<T> : AbstractList<T>(), ObservableList<T> {
    /**
     * Replaced whole by update and never changed in place; empty, so size is 0, until the first
     * update.
     */
    private var items: List<T> = emptyList()
    private val listeners = ListChangeRegistry()

    override val size: Int
        get() = items.size

    override fun get(index: Int): T = items[index]

    fun update(newItems: List<T>) {
        val old = items
        // Copied, so later changes to the caller's list do not alter this one; the old list stays
        // only for the diff.
        items = ArrayList(newItems)
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size
            override fun getNewListSize() = items.size
            // Equal items count as the same item, so old [a, b, c] and new [a, c, d] give b
            // removed and d inserted.
            override fun areItemsTheSame(oldPos: Int, newPos: Int) = old[oldPos] == items[newPos]
            override fun areContentsTheSame(oldPos: Int, newPos: Int) = true
        }).dispatchUpdatesTo(object : ListUpdateCallback {
            override fun onInserted(position: Int, count: Int) = listeners.notifyInserted(this@DiffObservableList, position, count)
            override fun onRemoved(position: Int, count: Int) = listeners.notifyRemoved(this@DiffObservableList, position, count)
            // DiffUtil reports each move singly, hence a count of 1.
            override fun onMoved(fromPosition: Int, toPosition: Int) = listeners.notifyMoved(this@DiffObservableList, fromPosition, toPosition, 1)
            override fun onChanged(position: Int, count: Int, payload: Any?) = listeners.notifyChanged(this@DiffObservableList, position, count)
        })
    }

    /**
     * Goes through update, so listeners hear every item removed.
     */
    override fun clear() = update(emptyList())

    override fun addOnListChangedCallback(callback: ObservableList.OnListChangedCallback<out ObservableList<T>>) {
        listeners.add(callback)
    }

    override fun removeOnListChangedCallback(callback: ObservableList.OnListChangedCallback<out ObservableList<T>>) {
        listeners.remove(callback)
    }
}
