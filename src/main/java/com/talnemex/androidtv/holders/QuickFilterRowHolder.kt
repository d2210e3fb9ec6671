/*
 * Binds one row of collection filters as a horizontal, centered chip list that starts with a clean
 * button. bind rebuilds the chips from the item's filters. Every chip, options-group or clean
 * click goes to the bound item's transition listener, together with the views to animate when the
 * holder supplies them.
 */
package com.talnemex.androidtv.holders

import android.os.Build
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManagerAndroidTv
import com.talnemex.features.filters.items.DiffAdapterItems
import com.talnemex.androidtv.widget.ExtendedRecyclerView
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.DiffViewHolder
import com.talnemex.difflist.Diffable
import com.talnemex.difflist.ItemTransitionListener
import com.talnemex.features.filters.items.CollectionFilter
import com.talnemex.leanback.R
import com.talnemex.kotlin.extensions.view.children
import com.talnemex.kotlin.extensions.recyclerview.setupDefaults
import com.talnemex.kotlin.extensions.recyclerview.addDivider

class QuickFilterRowHolder(itemView: View) : DiffViewHolder<DiffAdapterItems>(itemView) {
    private val list = itemView.findViewById<ExtendedRecyclerView>(R.id.list)
    /**
     * Kept in a field so the clean handler can move its focus position.
     */
    private val layoutManager = LinearLayoutManagerAndroidTv.createCentered(list.context)

    private val adapter = DiffAdapter.create {
        register<CollectionFilter.Quick>(R.layout.item_filter_chip) { v -> FilterChipHolder(v) { applyFilter(it, emptyList()) } }
        register<CollectionFilter.OptionsGroup>(
            R.layout.item_filter_chip_options) { v -> FilterChipOptionsHolder(v, object : ItemTransitionListener<CollectionFilter.OptionsGroup> {
                override fun onItemTransition(item: CollectionFilter.OptionsGroup, transitedViews: List<View>) {
                    applyFilter(item, transitedViews)
                }
            }) }
        // On API 28 and up, focus moves to the attached view after the clean button before the
        // filters are cleared. With fewer than two attached views, focus stays where it is.
        register<CleanFilterItem>(R.layout.item_filter_clean) { v: View ->
                FilterCleanHolder(v) {
                    val lm = layoutManager
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        // Move focus to the first filter after the clean button
                        val children = list.children
                        if (children.size > 1) {
                            children[1]?.let {
                                it.requestFocus()
                                lm.setFocusPosition(1)
                            }
                        }
                    }
                    applyFilter(CollectionFilter.Clean, emptyList())
                }
            }
    }

    init {
        list.setupDefaults()
        list.isNestedScrollingEnabled = false
        list.layoutManager = layoutManager

        val dividerSize = resources.getDimensionPixelSize(R.dimen.grid_items_divider_size)
        list.addDivider(dividerSize)
    }

    override fun bind(item: DiffAdapterItems) {
        // The clean item always comes first and is enabled when any filter is, e.g. filters [A
        // off, B on] become [Clean(enabled=true), A, B].
        adapter.setItems(listOf(CleanFilterItem(item.filters.hasEnabledFilter())) + item.filters)
        // The adapter is attached on the first bind only, and later binds just diff the new items.
        if (list.adapter != adapter) {
            list.adapter = adapter
        }
    }

    /**
     * Does nothing when no item is bound or the item has no transition listener.
     */
    private fun applyFilter(filter: CollectionFilter, list: List<View>) {
        item?.transitionListener?.onItemTransition(filter, list)
    }

    private fun List<CollectionFilter>.hasEnabledFilter(): Boolean = any { it.isEnabled }

    data class CleanFilterItem(val isEnabled: Boolean) : Diffable {
        /**
         * A fixed id lets the diff treat the clean button as the same row across binds, so only
         * its enabled state changes.
         */
        override val id = "FILTER_CLEAN_ID"

        override fun toString() = "Clean(enabled=$isEnabled)"
    }
}
