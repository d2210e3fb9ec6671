package com.talnemex.androidtv.mvp.contracts

import com.talnemex.connectivity.ConnectionStatus
import com.talnemex.v3.items.PageItem
import com.talnemex.v3.items.ProfileItem
import com.talnemex.v3.navigation.Router
import java.util.Date

/**
 * The main screen as its view shows it. The presenter speaks to it under the name
 * [MainScreenView]; its calls land on these methods through the defaults below.
 */
interface MainScreenContract {
    val router: Router

    fun showWelcome(showWelcomeFor: String)

    fun showPage(page: PageItem, withAnimation: Boolean)

    fun setMenuPages(pages: List<PageItem>)

    fun navigateToPage(page: PageItem)

    fun setState(state: ScreenState)

    /** Drops the kept presenters of pages no longer among [pages]. */
    fun clearPresentersPersistence(pages: List<PageItem>)

    // the presenter's calls

    fun showPage(page: PageItem) = navigateToPage(page)

    fun showPageHeader(page: PageItem, withAnimation: Boolean) = showPage(page, withAnimation)

    fun showPages(pages: List<PageItem>) = setMenuPages(pages)

    fun showPageTabs(pages: List<PageItem>) = clearPresentersPersistence(pages)

    fun showScreenState(state: ScreenState) = setState(state)
}

typealias MainScreenView = MainScreenContract

/** What the main screen's status bar shows. */
data class ScreenState(
    val profile: ProfileItem?,
    val batteryLevel: Int,
    val connectionStatus: ConnectionStatus,
    val time: Date
)
