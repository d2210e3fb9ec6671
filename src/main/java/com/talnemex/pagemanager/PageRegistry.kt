package com.talnemex.pagemanager

import android.app.Activity
import android.os.Bundle

/**
 * The names the page setup and the screens use for PageManager and its fragment registry.
 */
object FragmentRegistryProvider {
    fun getRegistry(): SupportFragmentPageRegistry = SupportFragmentPageRegistry.getInstance()
}

object PageActivityRegistry {
    /** Every page registered so far, kept up to date as pages are registered later. */
    val pages: Set<String> get() = PageManager.getInstance().pages

    fun setMainActivity(activity: Class<out Activity>) = PageManager.getInstance().registerMainActivity(activity)

    fun setFragmentRegistry(registry: FragmentPageRegistryBase<*>) = PageManager.getInstance().setFragmentPageRegistry(registry)

    fun registerActivity(page: String, activity: Class<out Activity>, flags: Int = 0) =
        PageManager.getInstance().registerActivity(page, activity, flags)

    /** A page with no activity: showing it sends its id as a local broadcast. */
    fun registerPage(page: String) = PageManager.getInstance().registerIntentAction(page)
}

class PageLauncher {
    fun launch(page: String, args: Bundle?): Boolean = PageManager.getInstance().showPage(page, args)
}

object PageNavigator {
    /**
     * Opens the page from the last started activity. data names the resource the page shows
     * (its analytics type and id or slug).
     */
    fun showPage(page: String, args: Bundle? = null, data: Pair<Any, String?>? = null): Boolean =
        PageManager.getInstance().showPage(page, args)

    fun hasPage(page: String): Boolean = PageManager.getInstance().hasPage(page)
}
