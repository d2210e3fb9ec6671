/*
 * On inflation it takes the children the layout declared and serves each one as a fixed page,
 * through an adapter that hands back those same view objects and never removes them. Titles come
 * from a list that can be set at any time.
 */
package com.talnemex.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

/** A pager whose pages are its child views, as the layout gives them, under the titles set. */
class StaticViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {
    private var titles: List<String> = emptyList()

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The pages are captured once, here; children added after inflation are not pages.
        val pages = (0 until childCount).map { getChildAt(it) }
        // Keeping every page within the offscreen limit keeps them all attached, and
        // coerceAtLeast(1) keeps the limit at 1 when the layout has no children.
        offscreenPageLimit = pages.size.coerceAtLeast(1)
        adapter = object : PagerAdapter() {
            override fun getCount() = pages.size
            override fun isViewFromObject(view: View, obj: Any) = view === obj
            override fun instantiateItem(container: ViewGroup, position: Int): Any = pages[position]
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {}
            // A missing title gives null instead of throwing, so the titles may be fewer than the
            // pages.
            override fun getPageTitle(position: Int): CharSequence? = titles.getOrNull(position)
        }
    }

    fun setTitles(titles: List<String>) {
        this.titles = titles
        // The adapter is null only before inflation finishes; the titles stored then are read once
        // the adapter exists.
        adapter?.notifyDataSetChanged()
    }
}
