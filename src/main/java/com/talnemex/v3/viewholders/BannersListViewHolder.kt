/*
 * Shows a looping, horizontally paged strip of banners with a dot indicator and timed
 * auto-advance. The init block sets up the pager and scales each child by its position while
 * scrolling. It also waits for a layout with non-zero width and height, then pads the list so each
 * page is a 16:9 box sized from the list height. Only then, and only if an item is already bound,
 * does it attach the adapter. readyToSetAdapter gates that attach, and autoscrollInitialized stops
 * the auto-advance chain from being started twice; unbind cancels the chain.
 */
package com.talnemex.v3.viewholders

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.kotlin.extensions.recyclerview.disableDefaultChangeAnimation
import com.talnemex.kotlin.extensions.view.children
import com.talnemex.smartphone.R
import com.talnemex.utils.DiffAdapterUtils
import com.talnemex.v3.items.BannersList
import com.talnemex.v3.navigation.Router
import com.talnemex.widgets.CirclePagerIndicator
import com.talnemex.widgets.LoopRecyclerViewPagerFixed

class BannersListViewHolder(itemView: View, router: Router) : TypedViewHolder<BannersList>(itemView) {
    private val list = itemView.findViewById<LoopRecyclerViewPagerFixed>(R.id.list)
    private val indicator = itemView.findViewById<CirclePagerIndicator>(R.id.indicator)
    private val adapter = DiffAdapterUtils.createHorizontalAdapter(router)

    init {
        list.disableDefaultChangeAnimation()
        list.isNestedScrollingEnabled = false
        list.setHasFixedSize(true)
        list.layoutManager = LinearLayoutManager(list.context, LinearLayoutManager.HORIZONTAL, false)

        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                list.children.forEach {
                    // dxAbs is the side gap that centres a child of this width, e.g. list 1080 and
                    // child 960 give 60.
                    val dxAbs = (list.width - it.width) / 2
                    val scale = when {
                        // Left of centre, scale falls from 1.0 at left == dxAbs to 0.9 one
                        // child-width further left, and stays 0.9 beyond that.
                        it.left <= dxAbs -> (1 - (if (it.left >= dxAbs - it.width) 1f * (dxAbs - it.left) / it.width else 1f) * 0.1f)
                        // Right of centre, with the numbers above, left 60 gives 1.0, left 540
                        // gives 0.95 and left 1020 gives 0.9.
                        it.left <= list.width - dxAbs -> (0.9f + (1f * (list.width - dxAbs - it.left) / it.width) * 0.1f)
                        else -> 0.9f
                    }
                    it.scaleY = scale
                    it.scaleX = scale
                }
            }
        })

        // Each page change cancels the pending advance, refreshes the indicator and schedules a
        // new advance.
        list.addOnPageChangedListener { _, _ -> pageChange() }
        list.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int,
                                        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                val h = bottom - top
                val w = right - left

                if (h != 0 && w != 0) {
                    // Leaves an inner width of h * 16/9, e.g. w 1080 and h 400 give an inner width
                    // of about 711 and p of 184.
                    val p = ((w - h * bannerAspect) / 2).toInt()
                    list.setPadding(p, 0, p, 0)
                    if (!readyToSetAdapter && item != null) {
                        readyToSetAdapter = true
                        // Posting defers the attach until after this layout callback returns.
                        list.post { setAdapterIfNeeded() }
                    }
                }
            }
        })
    }

    private var autoscrollInitialized = false
    internal var readyToSetAdapter = false

    private val scrollToNextRunnable = Runnable { scrollToNext() }

    private fun pageChange() {
        list.removeCallbacks(scrollToNextRunnable)
        // The count is zero while no adapter is attached.
        indicator.update(list.adapter?.itemCount ?: 0, list.actualCurrentPosition)
        pastAutoScrollIfNeeded()
    }

    private fun pastAutoScrollIfNeeded() {
        // Auto-advance runs only with two or more banners, so with one or none the chain stops.
        if ((item?.items?.size ?: 0) > 1) {
            list.postDelayed(scrollToNextRunnable, autoScrollTimeoutMs)
        }
    }

    private fun scrollToNext() {
        list.removeCallbacks(scrollToNextRunnable)
        // Both this method and pageChange remove the runnable before posting it again, so at most
        // one advance is pending.
        list.smoothScrollToPosition(list.actualCurrentPosition + 1)
        pastAutoScrollIfNeeded()
    }

    internal fun setAdapterIfNeeded() {
        if (!readyToSetAdapter) return

        // The adapter is attached once; later binds only refresh its items through showItems.
        if (list.adapter != adapter) {
            list.adapter = adapter
            indicator.update(adapter.itemCount, list.actualCurrentPosition)
        }

        if (!autoscrollInitialized) {
            autoscrollInitialized = true
            pastAutoScrollIfNeeded()
        }
    }

    override fun unbind() {
        list.removeCallbacks(scrollToNextRunnable)
        // Clearing the flag lets the next setAdapterIfNeeded restart the chain; readyToSetAdapter
        // stays true, so later binds attach at once.
        autoscrollInitialized = false
        super.unbind()
    }

    override fun bind(item: BannersList) {
        adapter.showItems(item.items)
        setAdapterIfNeeded()
    }

    companion object {
        private const val autoScrollTimeoutMs = 5000L
        private const val bannerAspect = 16f / 9f
    }
}
