/*
 * Builds and drives the main TV screen: it finds the status bar, welcome and content views in the
 * activity and wires them to holders that the presenter updates through the contract methods.
 * Every lookup runs in property initializers, so the activity's layout must already be set when
 * this object is constructed. Menu rows and content pages are both made from PageItem values: menu
 * rows come from a DiffAdapter, and content fragments come from SupportFragmentPageRegistry
 * through MainScreenPageManager. The status bar receives both the screen state and the menu slide
 * offset.
 */
package com.talnemex.androidtv.mvp.view

import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.talnemex.analytics.AnalyticsEvents
import com.talnemex.androidtv.holders.MainScreenStatusBarHolder
import com.talnemex.androidtv.holders.PageViewHolder
import com.talnemex.androidtv.holders.WelcomeHolder
import com.talnemex.androidtv.mainscreen.MainScreenHolder
import com.talnemex.androidtv.mainscreen.MainScreenPageManager
import com.talnemex.androidtv.mvp.contracts.MainScreenContract
import com.talnemex.androidtv.mvp.contracts.ScreenState
import com.talnemex.difflist.DiffAdapter
import com.talnemex.leanback.R
import com.talnemex.app.Analytics
import com.talnemex.mvp.MvpView
import com.talnemex.mvp.persistence.PresentersPersistence
import com.talnemex.v3.items.PageItem
import com.talnemex.v3.navigation.Router
import androidx.core.os.bundleOf
import com.talnemex.pagemanager.SupportFragmentPageRegistry

class MainScreenView(
    private val activity: FragmentActivity,
    override val router: Router) : MvpView<Any>(), MainScreenContract {

    private val statusBarHolder = MainScreenStatusBarHolder(activity.findViewById(R.id.statusStub))
    private val welcomeHolder = WelcomeHolder(activity.findViewById(R.id.welcome))
    /**
     * The holder is built inside run on the content FrameLayout, so this refers to that layout and
     * becomes the page manager's container.
     */
    private val mainScreenHolder = activity.findViewById<FrameLayout>(R.id.content).run {
        // Called for each page to be displayed: it sends a page-view analytics event, then asks
        // the registry for a fragment keyed by page.key. For a CollectionDetails page the bundle's
        // "item" is its collection, and for any other page it is the page itself; a Blocks page is
        // passed whole.
        val pageManager = MainScreenPageManager(this, activity.supportFragmentManager) { page: PageItem ->
            Analytics.sendEvent(AnalyticsEvents.pageView(page.id, page.name))
            SupportFragmentPageRegistry.getInstance().createPage(
                page.key,
                bundleOf("item" to if (page is PageItem.CollectionDetails) page.collection else page)
            )
        }
        MainScreenHolder(
            activity.resources.getBoolean(R.bool.is_launcher),
            activity.findViewById(R.id.root),
            activity.findViewById(R.id.searchButton),
            activity.findViewById(R.id.filterButton),
            activity.findViewById(R.id.menuList),
            DiffAdapter.create {
                // All six page types share one row layout and one holder type. A row's first
                // callback refocuses the content page, and its second shows the clicked item as
                // the content page.
                register(PageItem.Blocks::class.java, R.layout.item_menu_page, defaultMaxRecycledViews, false,
                    { view -> PageViewHolder(view, { refreshHolder() }) { item -> selectPageItem(item) } },
                    null)
                register(PageItem.CollectionDetails::class.java, R.layout.item_menu_page, defaultMaxRecycledViews, false,
                    { view -> PageViewHolder(view, { refreshHolder() }) { item -> selectPageItem(item) } },
                    null)
                register(PageItem.SingleCollection::class.java, R.layout.item_menu_page, defaultMaxRecycledViews, false,
                    { view -> PageViewHolder(view, { refreshHolder() }) { item -> selectPageItem(item) } },
                    null)
                register(PageItem.Web::class.java, R.layout.item_menu_page, defaultMaxRecycledViews, false,
                    { view -> PageViewHolder(view, { refreshHolder() }) { item -> selectPageItem(item) } },
                    null)
                register(PageItem.BuiltIn::class.java, R.layout.item_menu_page, defaultMaxRecycledViews, false,
                    { view -> PageViewHolder(view, { refreshHolder() }) { item -> selectPageItem(item) } },
                    null)
                register(PageItem.Navigation::class.java, R.layout.item_menu_page, defaultMaxRecycledViews, false,
                    { view -> PageViewHolder(view, { refreshHolder() }) { item -> selectPageItem(item) } },
                    null)
            },
            { router.showSearch() },
            pageManager,
            { statusBarHolder.setSlideOffset(it) })
    }

    /**
     * This runs only from menu row callbacks, which fire after mainScreenHolder has been assigned.
     */
    private fun refreshHolder(): Unit = mainScreenHolder.focusContentPage()

    private fun selectPageItem(item: PageItem): Unit = mainScreenHolder.showContentPage(item)

    override fun showWelcome(showWelcomeFor: String) {
        welcomeHolder.show(showWelcomeFor)
    }

    override fun showPage(page: PageItem, withAnimation: Boolean) {
        mainScreenHolder.showPage(page, withAnimation)
    }

    override fun setMenuPages(pages: List<PageItem>) {
        val pageManager = SupportFragmentPageRegistry.getInstance()

        // only pages the registry can create are shown in the menu
        mainScreenHolder.showMenuPages(pages.filter {
            pageManager.hasPage(it.key)
        })
    }

    override fun navigateToPage(page: PageItem) {
        mainScreenHolder.showPage(page)
    }

    /**
     * True once the holder reports that the menu is shown.
     */
    fun isMenuReady() = mainScreenHolder.isMenuShown

    /**
     * Passes the expanded flag and the optional completion callback straight to the holder's orb
     * state.
     */
    fun withExpanded(expanded: Boolean, onReady: (() -> Unit)?) {
        mainScreenHolder.setOrbsState(expanded, onReady)
    }

    override fun setState(state: ScreenState) {
        statusBarHolder.updateState(state)
    }

    override fun clearPresentersPersistence(pages: List<PageItem>) {
        // The predicate keeps the persisted presenter entries whose key is in pages and clears the
        // rest.
        PresentersPersistence.clearIf(activity) { !pages.contains(it) }
    }
}
