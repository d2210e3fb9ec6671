/*
 * Shows a section of banners in a horizontally scrolling pager, with the current banner centred,
 * and opens a banner through the router when it is clicked. A layout listener pads the list so one
 * banner sits in the middle, then marks the holder as positioned. Binding loads the section's
 * items into the shared adapter. The adapter is attached to the list only once the holder is both
 * bound and positioned, and it is attached again whenever the section id changes.
 */
package com.talnemex.androidtv.holders

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManagerAndroidTv
import com.talnemex.androidtv.widget.ExtendedLoopRecyclerViewPager
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.DiffViewHolder
import com.talnemex.leanback.R
import com.talnemex.v3.items.BannerSection
import com.talnemex.v3.items.ShortBannerItem
import com.talnemex.v3.navigation.Router
import com.talnemex.kotlin.extensions.recyclerview.addDivider
import com.talnemex.kotlin.extensions.recyclerview.setupDefaults
import com.talnemex.kotlin.extensions.view.setPaddings

class BannersListViewHolder(itemView: View, private val router: Router) :
        DiffViewHolder<BannerSection>(itemView) {
    /**
     * Becomes true after the first layout in which the list is at least as wide as one banner;
     * until then updateAdapter will not attach the adapter.
     */
    private var positioned: Boolean = false
    private val list = itemView.findViewById<ExtendedLoopRecyclerViewPager>(R.id.list)
    private val layoutManager: LinearLayoutManagerAndroidTv = LinearLayoutManagerAndroidTv.createPlain(list.context)
    private val adapter = DiffAdapter.create {
        register(ShortBannerItem::class.java,
                R.layout.item_banner,
                defaultMaxRecycledViews,
                false,
                { view -> ShortBannerHolder(view) { router.openBanner(it) } },
                null)
    }
    private var itemId: String? = null
    private val bannerWidth = resources.getDimensionPixelSize(R.dimen.banner_width)

    init {
        list.setupDefaults()
        list.setNestedScrollingEnabled(false)
        list.layoutManager = layoutManager
        list.setHasFixedSize(true)
        val spaceSize = resources.getDimensionPixelSize(R.dimen.grid_items_divider_size)
        list.addDivider(spaceSize, includeLast = true)
        list.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            val leftPadding = (list.width - bannerWidth) / 2
            if (leftPadding >= 0) {
                list.setPaddings(left = leftPadding, right = leftPadding - spaceSize)
                positioned = true
                // Posted so the adapter is attached after the current layout pass rather than
                // during it.
                list.post {
                    updateAdapter()
                }
            }
        }
    }

    private fun updateAdapter(forceUpdate: Boolean = false) {
        val needSetAdapter = list.adapter != adapter
        val isBinded = item != null

        // The adapter is attached only when an item is present and padding is applied; after that
        // it is attached again only on a forced call.
        if (isBinded && positioned && (needSetAdapter || forceUpdate)) {
            list.adapter = adapter
            list.post {
                // keep the layout manager in sync with the pager's current position
                layoutManager.setFocusPosition(list.currentPosition)
            }
        }
    }

    override fun bind(item: BannerSection) {
        adapter.setItems(item.items)
        // The id is compared before it is saved, so a new section forces the adapter to be
        // attached again and the focus position to be synced.
        updateAdapter(itemId != item.id)
        itemId = item.id
    }
}
