/*
 * Shows a collection segment: a title, a more button, a horizontal list of its items, and a banner
 * with image, title, subtitle and catch-up mark. The constructor wires the clicks once and sets up
 * the list with a horizontal layout and start-edge snapping. bind then fills the views from the
 * given item. The clicks read the held item when they fire, so they follow whatever was bound
 * last, and banner clicks go through the router according to the banner kind.
 */
package com.talnemex.v3.viewholders

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.format.DateFormat
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper
import com.talnemex.app.TvApplication
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.kotlin.extensions.recyclerview.disableDefaultChangeAnimation
import com.talnemex.kotlin.extensions.view.setTextOrHide
import com.talnemex.kotlin.extensions.view.isVisible
import com.talnemex.smartphone.R
import com.talnemex.utils.DiffAdapterUtils
import com.talnemex.utils.UiDateHelper
import com.talnemex.v3.items.CollectionBanner
import com.talnemex.v3.items.CollectionWithItemsAndBanner
import com.talnemex.v3.items.ShortCollectionItem
import com.talnemex.v3.navigation.Router
import com.talnemex.widgets.BaseImageView

class SegmentWithBannerViewHolder(
    itemView: View,
    router: Router,
    onMoreClick: (ShortCollectionItem) -> Unit = {}
) : TypedViewHolder<CollectionWithItemsAndBanner>(itemView) {
    private val list: RecyclerView = itemView.findViewById(R.id.list)
    private val title: TextView = itemView.findViewById(R.id.title)
    private val more: Button = itemView.findViewById(R.id.more)
    private val bannerImage: BaseImageView = itemView.findViewById(R.id.bannerImage)
    private val bannerShadow: View = itemView.findViewById(R.id.bannerShadow)
    private val bannerTitle: TextView = itemView.findViewById(R.id.bannerTitle)
    private val bannerSubtitle: TextView = itemView.findViewById(R.id.bannerSubtitle)
    private val catchupIcon: ImageView = itemView.findViewById(R.id.catchup)
    // One adapter per holder, created from the router, is reused across binds so that only its
    // contents change.
    private val adapter = DiffAdapterUtils.createHorizontalAdapter(router)

    init {
        more.setOnClickListener {
            item?.collection?.let(onMoreClick)
        }
        list.apply {
            disableDefaultChangeAnimation()
            // This is turned off so that the horizontal list does not join the nested scrolling of
            // the outer container.
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            GravitySnapHelper(Gravity.START).attachToRecyclerView(this)
        }
        // Only Highlight and Match banners navigate. A Highlight passes its whole item and a Match
        // passes only its id. Any other banner item, or a missing one, does nothing.
        bannerShadow.setOnClickListener {
            item?.banner?.item?.let {
                if (it is CollectionBanner.Item.Highlight) {
                    router.showHighlight(it.item)
                } else if (it is CollectionBanner.Item.Match) {
                    router.showMatch(it.item.id)
                }
            }
        }
    }

    override fun bind(item: CollectionWithItemsAndBanner) {
        title.text = item.name
        // Shown when the collection reports more items or when the list is long: 11 items show it,
        // while 10 items do not unless hasMoreItems is true.
        more.isVisible = item.hasMoreItems || item.items.size > itemsCountTresholdToShowMore
        bannerImage.setImageEntity(item.banner.image)
        bannerTitle.text = item.banner.title
        catchupIcon.isVisible = item.banner.hasCatchup
        // Without a date only the source is shown
        bannerSubtitle.setTextOrHide(item.banner.source?.let { source ->
            item.banner.date?.let { source + ", " + UiDateHelper.getDayOfMonth(it) + " " + dateFormat.format(it) } ?: source
        })
        adapter.showItems(item.items)
        // Assigning the adapter only once avoids having RecyclerView discard and rebind its rows
        // on every bind.
        if (list.adapter !== adapter) {
            list.adapter = adapter
        }
    }

    companion object {
        /**
         * Built once for the class from the application context with the device's time format, and
         * used for the time part of the banner date.
         */
        private val dateFormat = DateFormat.getTimeFormat(TvApplication.getInstance())
        private const val itemsCountTresholdToShowMore = 10
    }
}
