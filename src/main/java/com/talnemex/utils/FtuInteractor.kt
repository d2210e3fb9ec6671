package com.talnemex.utils

import android.app.Activity
import com.talnemex.app.Page
import com.talnemex.pagemanager.PageManager

/**
 * First-run setup (FTU): on when a screen is registered for Page.FTU.
 */
object FtuInteractor {
    @JvmStatic
    fun isEnabled(): Boolean = PageManager.getInstance().hasPage(Page.FTU)

    @JvmStatic
    fun getActivityClass(): Class<out Activity>? = PageManager.getInstance().getActivityForPage(Page.FTU)
}
