/*
 * Hosts the player screen and decides whether each page request is handled by the player presenter
 * or passed on to the base page container. Player pages become a ContentIdentity, either from a
 * serialized "item" extra or from an "id" or "episode_id" extra combined with the page name. That
 * identity reaches the presenter inside doWhenPresenterReady, so the work is deferred until the
 * presenter exists. Back, key and activity-result events go to the presenter or view first, and
 * reach the platform only when the answer is not true.
 */
package com.talnemex.v3.activity

import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.appcompat.widget.Toolbar
import android.view.KeyEvent
import android.view.Menu
import android.view.View

import com.talnemex.activity.BaseToolbarActivity
import com.talnemex.activity.MvpPageContainerActivity
import com.talnemex.app.Page
import com.talnemex.fragment.IPageFragment
import com.talnemex.smartphone.R
import com.talnemex.utils.MainPlayerPages
import com.talnemex.utils.MainSearchPages
import com.talnemex.v3.fragment.MainMenuFragment
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.PlayerScreenPresenter
import com.talnemex.v3.view.PlayerScreenView
import com.talnemex.widgets.MaterialSearchView
import com.talnemex.widgets.StatusBarStub

class PlayerScreenActivity : MvpPageContainerActivity<PlayerScreenPresenter, PlayerScreenView>() {
    /**
     * The "id" extra is tried first and mapped by page name. For example, page SERIAL_DETAILS with
     * id "5" gives series("5").
     */
    private fun createContentIdentity(page: String?, args: Bundle?): ContentIdentity? =
            args?.getString("id")?.let {
                when (page) {
                    Page.CHANNEL_DETAILS -> ContentIdentity.channel(it)
                    Page.MOVIE_DETAILS -> ContentIdentity.movie(it)
                    Page.SERIAL_DETAILS -> ContentIdentity.series(it)
                    Page.EVENT_DETAILS -> ContentIdentity.event(it)
                    Page.MATCH_DETAILS -> ContentIdentity.match(it)
                    Page.NEWS_DETAILS -> ContentIdentity.news(it)
                    else -> null
                }
            } ?: run {
                // Reached when "id" is missing or the page is not one of the six detail pages. An
                // episode is built only for SERIAL_DETAILS, so that page with only episode_id "7"
                // gives episode("7"); every other case gives null.
                val episodeId = args?.getString("episode_id")
                if (episodeId != null && page == Page.SERIAL_DETAILS)
                    ContentIdentity.episode(episodeId)
                else null
            }

    /**
     * A toolbar without a solid-colour background, or with no background at all, falls back to the
     * colour resource.
     */
    private fun getToolbarBackgroundColor(toolbar: Toolbar): Int =
            (toolbar.background as? ColorDrawable)?.color
                    ?: ContextCompat.getColor(this, R.color.group_toolbar_with_back_background)

    private fun loadAndShowMainPage() = doWhenPresenterReady { launchMainPage() }

    /**
     * A null id returns null and queues nothing. Otherwise the lookup by id or slug runs once the
     * presenter is ready.
     */
    private fun loadAndShowPage(id: String?) = id?.let { doWhenPresenterReady { tryLaunchPageByIdOrSlug(id) } }

    private fun loadAndShowBlockPage(id: String?) = id?.let { doWhenPresenterReady { tryLaunchBlockPageById(id) } }

    override fun createDrawerToggle(drawer: DrawerLayout, toolbar: Toolbar): BaseToolbarActivity.ActionBarDrawer = DraggableDrawerToggle(drawer, toolbar)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Anything other than true, including a null view, lets the platform handle the result.
        if (mvpView?.handleActivityResult(requestCode, resultCode, data) != true) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        // While the activity is finishing or changing configuration, back presses are dropped and
        // reach neither the presenter nor super.
        if (!isFinishing && !isChangingConfigurations) {
            if (mvpPresenter?.handleBack() != true)
                super.onBackPressed()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        mvpView?.updateConfiguration(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The launch intent is handled only on a fresh start. On recreation it is skipped so the
        // same request is not applied again.
        if (savedInstanceState == null) {
            handleIntent(intent)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.main_menu, menu)
        // The view's search widget is given the search menu item. With no view yet, nothing is
        // bound.
        mvpView?.searchWidgetView?.menuItem = menu.findItem(R.id.menu_search)
        return true
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return mvpView?.handleKeyDown(keyCode, event) == true || super.onKeyDown(keyCode, event)
    }

    override fun onPageResumed(page: IPageFragment?) {
        super.onPageResumed(page)
        // Only a search page, recognised by its fragment tag, supplies its title as the query. Any
        // other page resets the widget to an empty query.
        val query = if (MainSearchPages.isSearchPage((page as? Fragment)?.tag)) page?.title else null
        mvpPresenter?.searchWidget?.onQueryChanged(query ?: "")
    }

    override fun onToolbarInitialized(toolbar: Toolbar) {
        super.onToolbarInitialized(toolbar)
        findViewById<MaterialSearchView>(R.id.searchView)?.bindToolbar(toolbar)
        // The status bar stub takes the toolbar's colour so the two match.
        findViewById<StatusBarStub>(R.id.statusBarStub)?.setBackgroundColor(getToolbarBackgroundColor(toolbar))
    }

    override fun prepareContentPage(fragment: Fragment, transaction: FragmentTransaction) {
        // While the content page is not visible, the new fragment is added hidden.
        if (!isContentPageVisible())
            transaction.hide(fragment)
    }

    override fun showContentPage(page: String, args: Bundle) {
        // Read before the page is switched below, so it reflects whether a content page already
        // existed before this request.
        val minimize = hasContentPage()
        when (page) {
            Page.LOAD_AND_SHOW_MAIN -> loadAndShowMainPage()
            Page.LOAD_AND_SHOW_PAGE -> loadAndShowPage(args.getString("id"))
            Page.LOAD_AND_SHOW_BLOCK -> loadAndShowBlockPage(args.getString("id"))
            else -> super.showContentPage(page, args)
        }
        // Then the player screen gives way to the content page: minimized, or closed when idle (details only), once
        // the page is in place, which is shown as the player leaves
        if (minimize)
            doWhenPresenterReady { if (!minimize()) close() }
    }

    override fun showPageInternal(page: String, args: Bundle) {
        // Any page request first closes an open search.
        findViewById<MaterialSearchView>(R.id.searchView)?.closeSearch()

        // A "clean" request also closes the player screen.
        if (args.getBoolean("clean")) {
            doWhenPresenterReady {
                close()
            }
        }

        when {
            MainPlayerPages.isPlayerPage(page) -> {
                showMainIfNotExists()
                // A serialized "item" takes precedence over building the identity from the page
                // name and extras.
                val contentIdentity = args.getSerializable("item") as? ContentIdentity
                        ?: createContentIdentity(page, args)
                contentIdentity?.let {
                    doWhenPresenterReady {
                        // Missing "force_start" or "minimized" flags read as false, so playback
                        // does not autostart and the player opens full size.
                        setAutoplay(args.getBoolean("force_start"))
                        showContent(contentIdentity, args.getBoolean("minimized"))
                    }
                }
            }
            page == Page.RESUME_PLAYBACK -> doWhenPresenterReady { resumePlayback() }
            else -> super.showPageInternal(page, args)
        }

        // RESUME_MAIN is first handled by super through the else branch, then playback restarts if
        // the player is ready.
        if(page == Page.RESUME_MAIN)
            mvpView?.playerView?.playIfReady()
    }

    override fun createMvpPresenter(): PlayerScreenPresenter {
        // At creation the intent's action stands in for the page name. A null intent or an
        // unmatched action gives the presenter a null identity.
        val contentIdentity = intent?.let {
            it.extras?.getSerializable("item") as? ContentIdentity
                    ?: createContentIdentity(it.action, it.extras)
        }
        return PlayerScreenPresenter(contentIdentity)
    }

    override fun createMvpView(): PlayerScreenView {
        setContentView(R.layout.activity_player_screen)
        return PlayerScreenView(this, RouterImpl(this))
    }

    /**
     * Adds two steps to the standard toggle: on close it notifies the menu fragment, and on slide
     * it forwards the offset, the drawer's left edge and its width to the view.
     */
    private inner class DraggableDrawerToggle(drawer: DrawerLayout, toolbar: Toolbar) : BaseToolbarActivity.ActionBarDrawer(this@PlayerScreenActivity, drawer, toolbar) {
        override fun onDrawerClosed(drawerView: View) {
            super.onDrawerClosed(drawerView)
            (supportFragmentManager.findFragmentById(R.id.menu_fragment) as? MainMenuFragment)?.onDrawerClosed()
        }

        override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            super.onDrawerSlide(drawerView, slideOffset)
            mvpView?.handleDrawerSlide(slideOffset, drawerView.left, drawerView.width)
        }
    }
}
