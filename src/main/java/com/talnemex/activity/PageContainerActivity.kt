package com.talnemex.activity

import android.content.Intent
import android.os.Bundle
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.talnemex.app.Page
import com.talnemex.fragment.IPageFragment
import com.talnemex.pagemanager.FragmentRegistryProvider
import com.talnemex.pagemanager.PageManager
import com.talnemex.smartphone.R
import com.talnemex.v3.entities.CurrentPageManager
import com.talnemex.v3.items.PageItem

/**
 * The phone's main activity: the main menu in a drawer and the current page in the content frame. A page
 * is a fragment from the page registry; pages registered to this activity open in place (PageViewer).
 */
open class PageContainerActivity : BaseToolbarActivity(), PageManager.PageViewer {
    protected open val layoutRes: Int get() = R.layout.activity_page_container

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        createContent()
        initToolbar()
        if (savedInstanceState == null && handlesStartIntent) {
            handleIntent(intent)
        }
    }

    /** False for a screen whose own onCreate handles the intent it was started with. */
    protected open val handlesStartIntent: Boolean get() = true

    /** Sets the content view; a screen with a view of its own makes it here. */
    protected open fun createContent() = setContentView(layoutRes)

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /** The intent's action names the page, its extras are the page's arguments. */
    protected fun handleIntent(intent: Intent?) {
        val page = intent?.action?.takeIf { it != Intent.ACTION_MAIN } ?: return
        showPage(page, intent.extras ?: Bundle())
    }

    override fun showPage(pageId: String, data: Bundle?) = showPageInternal(pageId, data ?: Bundle())

    protected open fun showPageInternal(page: String, args: Bundle) = showContentPage(page, args)

    /** Shows the page's fragment in the content frame; the page before it stays on the back stack. */
    protected open fun showContentPage(page: String, args: Bundle) {
        val fragment = FragmentRegistryProvider.getRegistry().createPage(page, args) ?: return
        val transaction = supportFragmentManager.beginTransaction().replace(R.id.content, fragment, page)
        if (hasContentPage()) transaction.addToBackStack(page)
        prepareContentPage(fragment, transaction)
        transaction.commit()
        findViewById<DrawerLayout>(R.id.drawer_layout)?.closeDrawers()
    }

    protected open fun prepareContentPage(fragment: Fragment, transaction: FragmentTransaction) {}

    protected fun hasContentPage() = supportFragmentManager.findFragmentById(R.id.content) != null

    private var contentPageVisible = true

    protected open fun isContentPageVisible() = contentPageVisible

    /** Shows or hides the content page (hidden while a screen above it, as the player, fills the window). */
    fun setContentPageVisible(visible: Boolean) {
        contentPageVisible = visible
        // A page whose transaction is still pending was added hidden: it is the one to show.
        if (!supportFragmentManager.isStateSaved) supportFragmentManager.executePendingTransactions()
        val fragment = supportFragmentManager.findFragmentById(R.id.content) ?: return
        supportFragmentManager.beginTransaction()
            .apply { if (visible) show(fragment) else hide(fragment) }
            .commitAllowingStateLoss()
    }

    fun lockDrawer() = findViewById<DrawerLayout>(R.id.drawer_layout)?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

    fun unlockDrawer() = findViewById<DrawerLayout>(R.id.drawer_layout)?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)

    /** Opens the main page when no page is shown yet. */
    protected fun showMainIfNotExists() {
        if (!hasContentPage()) showPage(Page.LOAD_AND_SHOW_MAIN, null)
    }

    /** Called by a page when it resumes: its title goes to the toolbar and the menu marks it as current. */
    open fun onPageResumed(page: IPageFragment?) {
        title = page?.title ?: getString(R.string.app_name)
        drawerToggle?.isDrawerIndicatorEnabled = page?.isBackButtonVisible != true
        ((page as? Fragment)?.arguments?.getSerializable("item") as? PageItem)?.let {
            CurrentPageManager.setCurrentPage(it.id)
        }
    }

    override fun onBackPressed() {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawer != null && drawer.isDrawerOpen(android.view.Gravity.START)) drawer.closeDrawers()
        else super.onBackPressed()
    }
}
