package com.talnemex.androidtv.holders

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManagerAndroidTv
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.DiffViewHolder
import com.talnemex.difflist.holders.CardViewHolder
import com.talnemex.androidtv.card.CardFocusHelper
import com.talnemex.androidtv.mainscreen.helpers.FocusLoadHelper
import com.talnemex.leanback.R
import com.talnemex.v3.items.CheckableItem
import com.talnemex.v3.items.FilterOptionItem
import com.talnemex.v3.items.FiltersHeaderItem
import com.talnemex.kotlin.extensions.view.isVisible
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.kotlin.extensions.recyclerview.setupDefaults

/**
 * [onScrolledToTopChanged] - should react on [FiltersListHolder.isScrolledToTop] changes
 */
class FiltersListHolder(
    private val recyclerView: RecyclerView,
    private val title: String,
    private val items: List<FilterOptionItem>,
    initSelectedIds: Set<String?>,
    private val multiSelect: Boolean,
    private val showHeader: Boolean,
    private val onScrolledToTopChanged: () -> Unit
) {
    /**
     * Option clicks toggle membership in selectedIds and then resubmit the list. In single-select
     * mode, choosing a new option clears the others first.
     */
    private val adapter = DiffAdapter.create {
        register<CheckableItem<FilterOptionItem>>(
            R.layout.item_filter,
            clickable = false,
            creator = { view ->
                FilterOptionHolder(view, multiSelect) {
                    if (selectedIds.contains(it.id)) {
                        selectedIds.remove(it.id)
                    } else {
                        // Single-select keeps at most one id. The new id replaces any earlier
                        // choice.
                        if (!multiSelect) {
                            selectedIds.clear()
                        }
                        selectedIds.add(it.id)
                    }
                    // Resubmitting rebinds the checkboxes and adds or removes the clear row as the
                    // selection turns non-empty or empty.
                    submitItems()
                }
            }
        )

        register<FiltersHeaderItem>(
            R.layout.item_filters_header,
            clickable = false,
            creator = { view ->
                FiltersHeaderHolder(view)
            }
        )

        register<ClearItem>(
            R.layout.item_filters_clean,
            clickable = false,
            creator = { v: View ->
                CardViewHolder(v) {
                    selectedIds.clear()
                    submitItems()
                }
            }
        )

    }

    /**
     * Must be initialized before the init block, because submitItems reads headerItem and
     * selectedIds.
     */
    private val headerItem = if (showHeader) {
        FiltersHeaderItem(title)
    } else {
        null
    }

    val selectedIds = HashSet<String?>(initSelectedIds)

    var isScrolledToTop: Boolean = true
        private set

    init {
        with(recyclerView) {
            layoutManager = LinearLayoutManagerAndroidTv.createWithDefaultHelper(context, true)
            adapter = this@FiltersListHolder.adapter
            recyclerView.setupDefaults()
        }
        submitItems()
        // The scroll tracker is attached only when the list is shown, i.e. there are options.
        // Otherwise isScrolledToTop stays true.
        if (recyclerView.isVisible) {
            val offset = recyclerView.resources.getDimensionPixelOffset(R.dimen.grid_items_divider_size)
            FocusLoadHelper(recyclerView, offset) {
                // Fires the callback only when the value actually flips, not on every scroll
                // event.
                if (isScrolledToTop != it) {
                    isScrolledToTop = it
                    onScrolledToTopChanged()
                }
            }
        }
    }

    private fun submitItems() {
        recyclerView.setVisible(items.isNotEmpty())
        val holders = items.map { CheckableItem(it, selectedIds.contains(it.id)) }

        // Row order is header, then the clear row (only while something is selected), then the
        // options. With a header, three options and one selected, that gives five rows.
        adapter.setItems(
            listOfNotNull(headerItem, if (selectedIds.isEmpty()) null else ClearItem, *holders.toTypedArray())
        )
    }

    /** Marker item for the row that clears the selection. */
    object ClearItem

    private class FilterOptionHolder(
        view: View,
        multiSelect: Boolean,
        onItemClick: (CheckableItem<FilterOptionItem>) -> Unit
    ) : DiffViewHolder<CheckableItem<FilterOptionItem>>(view, onClick = onItemClick) {
        private val checkBox = itemView.findViewById<CheckBox>(R.id.checkbox)

        init {
            CardFocusHelper(itemView)
            // Multi-select and single-select use different check indicator drawables.
            checkBox.setButtonDrawable(
                ContextCompat.getDrawable(
                    itemView.context,
                    if (multiSelect) {
                        R.drawable.check_indicator
                    } else {
                        R.drawable.check_indicator_single
                    }
                )
            )
        }

        override fun bind(item: CheckableItem<FilterOptionItem>) {
            checkBox.text = item.item.name
            checkBox.isChecked = item.checked
        }
    }

    private class FiltersHeaderHolder(view: View) : DiffViewHolder<FiltersHeaderItem>(view) {
        /**
         * The header layout's root view must be a TextView.
         */
        private val headerText = view as TextView

        override fun bind(item: FiltersHeaderItem) {
            headerText.text = item.title
        }
    }
}
