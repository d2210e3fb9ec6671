package com.talnemex.difflist

import android.view.View

/** An item-open listener that only needs the item: the transited views are not used. */
fun interface ItemClickListener<T> : ItemTransitionListener<T> {
    fun onItemClicked(item: T)

    override fun onItemTransition(item: T, transitedViews: List<View>) = onItemClicked(item)
}
