package com.talnemex.androidtv.mvp.presenter

import com.talnemex.mvp.MvpPresenter
import com.talnemex.v3.view.NavigationPageView

/**
 * The page of links to other pages: remembers which of its pages is open, so a view built again
 * (after the main screen showed another page) opens the same one.
 */
class NavigationPagePresenter : MvpPresenter<NavigationPageView>() {
    private var selectedPosition = 0

    fun onPageSelected(position: Int) {
        selectedPosition = position
    }

    override fun onViewAttached() {
        super.onViewAttached()
        view?.showPage(selectedPosition)
    }
}
