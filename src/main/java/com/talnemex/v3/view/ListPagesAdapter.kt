/*
 * Backs a ViewPager with one RecyclerView per page, built on demand. instantiateItem creates the
 * list, fills a fresh adapter with that page's items and adds the list to the container, and
 * destroyItem removes it again. The page view itself is the key object, which isViewFromObject
 * compares by identity.
 */
package com.talnemex.v3.view

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import com.talnemex.difflist.DiffAdapter

/** Pages of a pager, each a list of items shown by an adapter from [createAdapter], under its title. */
internal class ListPagesAdapter(
    private val pages: List<Pair<String, List<Any>>>,
    private val createAdapter: () -> DiffAdapter
) : PagerAdapter() {
    override fun getCount() = pages.size

    override fun getPageTitle(position: Int): CharSequence = pages[position].first

    override fun isViewFromObject(view: View, obj: Any) = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        RecyclerView(container.context).apply {
            layoutManager = LinearLayoutManager(container.context)
            // Each page gets its own adapter, so two pages never share one adapter's items.
            adapter = createAdapter().also { it.setItems(pages[position].second) }
            container.addView(this)
        }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
}
