package com.talnemex.androidtv.mainscreen

import android.view.View
import com.talnemex.utils.ViewUtils
import com.talnemex.difflist.Diffable
import java.io.Serializable

/**
 * The content page beside the menu, shown through [pageManager]. The page is told, as a
 * [MainScreenCallback], how much room the visible part of [menuList] takes from it.
 */
class ContentPageHolder<TPage>(
        private val pageManager: MainScreenPageManager<TPage>,
        private val menuList: View,
        private val onPageChanged: () -> Unit
) where TPage : Serializable, TPage : Diffable {

    var currentPage: TPage? = null
        private set

    fun setPage(page: TPage, animate: Boolean = false) {
        if (page == currentPage) return
        if (pageManager.showPage(page, animate)) {
            currentPage = page
            onPageChanged()
        }
    }

    /**
     * The page moves aside by the menu's visible width and is told it: it shrinks by it toward its start side (the
     * zoom) and lays itself out again for it (the scroll), so that, shrunk, it fills the rest of the screen.
     */
    fun setVisiblePart(part: Float) {
        val width = menuList.width * part
        ViewUtils.setHorizontalOffset(pageManager.container, if (ViewUtils.isRtl(menuList)) -width else width)
        pageManager.setOffset(width, width)
    }

    fun focusView(): View = pageManager.container
}
