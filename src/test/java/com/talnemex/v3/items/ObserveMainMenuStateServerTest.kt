package com.talnemex.v3.items

import android.os.Looper
import com.talnemex.PhoneTestSupport
import com.talnemex.app.Page
import com.talnemex.app.TvApplication
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.v3.contracts.MainMenu
import com.talnemex.v3.entities.CurrentPageManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.Server

/** The main menu: the backend's pages with the current one marked, and the profiles in profile selection mode. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TvApplication::class)
class ObserveMainMenuStateServerTest {
    private lateinit var server: Server

    @Before
    fun setUp() {
        // The application's first requests went out before the server's port was set: the API client's circuit
        // breaker forgets their failures, and the connection comes back.
        server = PhoneTestSupport.startServer(signIn = true)
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun waitFor(states: List<MainMenu.State>, done: (MainMenu.State) -> Boolean): MainMenu.State? {
        val deadline = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            states.lastOrNull()?.takeIf(done)?.let { return it }
            Thread.sleep(20)
        }
        return states.lastOrNull()
    }

    private fun MainMenu.Item.pageId() = (this as? MainMenu.Item.Page)?.page?.id

    @Test
    fun pagesThenProfileSelection() {
        val interactor = ObserveMainMenuStateInteractor()
        val states = java.util.concurrent.CopyOnWriteArrayList<MainMenu.State>()
        CurrentPageManager.setCurrentPage("main")
        val subscription = interactor.interact(NoParams()).subscribe { states.add(it) }

        val pages = waitFor(states) { it.primaryItems.isNotEmpty() }!!
        assertEquals(listOf("main", "movies", "serials", "epg", "archive", "featured_products", "continue", "fav_channels", "fav_movies", "settings"),
            pages.primaryItems.map { it.pageId() })
        assertEquals(listOf(true, false), pages.primaryItems.take(2).map { (it as MainMenu.Item.Page).selected })

        // In profile selection mode the pages give way to the other profiles and the profile manager.
        interactor.toggleModeProfileSelection()
        val profiles = waitFor(states) { it.primaryItems.none { item -> item.pageId() == "main" } }!!
        assertTrue(profiles.profileSelectionMode && profiles.primaryItems.isNotEmpty())
        assertTrue(profiles.primaryItems.all { it is MainMenu.Item.Profile || it.pageId() == Page.USER_PROFILES })
        subscription.unsubscribe()
    }
}
