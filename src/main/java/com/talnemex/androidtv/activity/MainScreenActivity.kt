/*
 * Turns each intent the main screen receives into a presenter request, chosen by the intent's
 * action: show the main page, the home header, a page by id or a block by id. Any other action
 * falls back to a PageItem extra, or else to an action that names a registered page. On a fresh
 * start the launch intent takes the same onNewIntent path. After the action, a show_welcome_for
 * extra is handled for every intent. Back presses are held back while the view reports its menu
 * ready.
 */
package com.talnemex.androidtv.activity

import android.content.Intent
import android.os.Bundle
import com.talnemex.androidtv.core.MvpActivity
import com.talnemex.androidtv.mainscreen.OrbsHandler
import com.talnemex.androidtv.mvp.presenter.MainScreenPresenter
import com.talnemex.androidtv.mvp.view.MainScreenView
import com.talnemex.app.IntentActions
import com.talnemex.app.Page
import com.talnemex.leanback.R
import com.talnemex.libhud.HudManager
import com.talnemex.pagemanager.SupportFragmentPageRegistry
import com.talnemex.utils.LauncherUtils
import com.talnemex.v3.items.PageItem
import com.talnemex.v3.navigation.RouterImpl

class MainScreenActivity : MvpActivity<MainScreenPresenter, MainScreenView>(), OrbsHandler {
    private fun handleBlockIntent(intent: Intent) {
        intent.getStringExtra("id")?.let { id ->
            runOnPresenter { loadAndGoToBlockPageById(id) }
        }
    }

    private fun handleHomeIntent(intent: Intent) {
        when {
            // Only in launcher mode, for an intent the launcher check does not match and while the
            // HUD is hidden, is the HUD shown instead of loading anything. For example, with
            // launcher mode on but the HUD already visible, the header is loaded.
            LauncherUtils.isEnabled() && !LauncherUtils.matches(intent) && !HudManager.isVisible() -> HudManager.show()
            else -> runOnPresenter { loadAndShowMainPageHeader() }
        }
    }

    private fun showMainWhenLoaded() {
        runOnPresenter { loadAndShowMainPage() }
    }

    private fun handlePageIntent(intent: Intent) {
        showPageWhenLoaded(intent.getStringExtra("id"))
    }

    private fun showPageWhenLoaded(id: String?) {
        // A null id, such as a missing extra, is dropped without loading anything.
        id?.let { pageId -> runOnPresenter { loadAndShowPageById(pageId) } }
    }

    override fun showWhenReady(expanded: Boolean, callback: (() -> Unit)?) {
        // With no view, withExpanded is not called, so the callback is never handed on.
        view?.withExpanded(expanded, callback)
    }

    override fun createPresenter(): MainScreenPresenter = MainScreenPresenter()

    override fun createView(): MainScreenView {
        setContentView(R.layout.activity_main)
        return MainScreenView(this, RouterImpl(this))
    }

    override fun onBackPressed() {
        // If the view exists and isMenuReady is true, the press is swallowed; with no view, the
        // default back handling runs.
        view?.let { mainScreenView ->
            if (!mainScreenView.isMenuReady()) {
                super.onBackPressed()
            }
        } ?: super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is null only on a fresh creation, so after recreation from saved state the launch
        // intent is not routed a second time.
        if (savedInstanceState == null) {
            onNewIntent(intent)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.run {
            when (action) {
                IntentActions.ACTION_SHOW_MAIN -> showMainWhenLoaded()
                // In launcher mode the HOME key opens LauncherActivity, which brings this screen back as the last activity.
                IntentActions.ACTION_HOME, Page.LAST_ACTIVITY -> handleHomeIntent(this)
                IntentActions.ACTION_SHOW_PAGE -> handlePageIntent(this)
                IntentActions.ACTION_SHOW_BLOCK -> handleBlockIntent(this)
                // A page the activity hosts (archive, settings, ...) comes as the action itself, found among the
                // menu's pages by its id or slug.
                else -> when (val item = getSerializableExtra("item") as? PageItem) {
                    null -> showPageWhenLoaded(action?.takeIf { SupportFragmentPageRegistry.getInstance().hasPage(it) })
                    else -> showPageWhenLoaded(item.id)
                }
            }
            getStringExtra("show_welcome_for")?.let { providerName ->
                runOnPresenter { showWelcome(providerName) }
            }
        }
    }
}
