package com.talnemex.utils

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * Pages of a pager, one per item: each inflated from [layoutRes], bound by the holder that [createViewHolder] makes
 * for it, under the title [getTitle] gives. New items rebuild the pages.
 */
class ViewHolderPagerAdapter<T>(
    private val layoutRes: Int,
    private val getTitle: (T) -> CharSequence,
    private val createViewHolder: (View, Int) -> ViewHolder<T>
) : PagerAdapter() {
    private var items: List<T> = emptyList()

    /** A page's views, bound to the item at [position]. */
    abstract class ViewHolder<T>(val itemView: View, val position: Int) {
        abstract fun bind(item: T)
    }

    fun updateItems(items: List<T>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getCount() = items.size

    override fun getPageTitle(position: Int): CharSequence = getTitle(items[position])

    override fun isViewFromObject(view: View, obj: Any) = (obj as ViewHolder<*>).itemView === view

    // Pages are made again after an update, so none keeps an old day.
    override fun getItemPosition(obj: Any) = POSITION_NONE

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(container.context).inflate(layoutRes, container, false)
        container.addView(view)
        return createViewHolder(view, position).also { it.bind(items[position]) }
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView((obj as ViewHolder<*>).itemView)
}
