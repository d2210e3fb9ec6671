package com.talnemex.androidtv.mainscreen

import android.view.View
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

    fun setVisiblePart(part: Float) {
        pageManager.setOffset(menuList.width * part, 0f)
    }

    fun focusView(): View = pageManager.container
}
