package com.talnemex.androidtv.mainscreen

import androidx.recyclerview.widget.LinearLayoutManagerAndroidTv
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.difflist.DiffAdapter
import com.talnemex.utils.ViewUtils

/**
 * The menu of pages on the main screen's leading side. It slides out by its width as the visible
 * part goes from 1 to 0, and tells whether it stands at its top (room for the orbs above it).
 */
class MenuHolder<TPage>(
        val pageList: RecyclerView,
        private val adapter: DiffAdapter,
        onMenuOrbsPlaceChanged: (Boolean) -> Unit
) {
    private var pages: List<TPage> = emptyList()
    private var visiblePart = 1f

    init {
        // Focus that comes back to the menu goes to the current page's entry, not to the entry
        // nearest the key's side.
        pageList.layoutManager = LinearLayoutManagerAndroidTv.createWithDefaultHelper(pageList.context, false)
        pageList.adapter = adapter
        pageList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                onMenuOrbsPlaceChanged(!recyclerView.canScrollVertically(-1))
            }
        })
    }

    fun setPages(pages: List<TPage>, current: TPage?) {
        this.pages = pages
        adapter.setItems(pages.map { it as Any })
        current?.let { selectPage(it) }
    }

    fun selectPage(page: TPage) {
        val position = pages.indexOf(page)
        if (position >= 0) {
            pageList.scrollToPosition(position)
            (pageList.layoutManager as LinearLayoutManagerAndroidTv).setFocusPosition(position)
        }
    }

    fun setVisiblePart(part: Float) {
        visiblePart = part
        val hidden = pageList.width * (1 - part)
        ViewUtils.setHorizontalOffset(pageList, if (ViewUtils.isRtl(pageList)) hidden else -hidden)
        ViewUtils.setAlpha(pageList, part)
    }

    fun isExpanded() = visiblePart == 1f

    fun focusView() = pageList
}
