package com.talnemex.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.talnemex.app.TvApplication
import com.talnemex.pagemanager.PageLauncher
import com.talnemex.pagemanager.PageManager

/**
 * Opens registered pages by id, whether asked directly or by a local broadcast of the page id.
 */
object Navigator {
    private var launcher: PageLauncher? = null
    private var pages: Set<String> = emptySet()

    private val pageRequestReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.action?.let { navigate(it, intent.extras) }
        }
    }

    @JvmStatic
    fun getInstance() = this

    /**
     * Call after the pages are registered: only pages registered by then are heard as broadcasts.
     */
    fun init(launcher: PageLauncher, pages: Set<String>) {
        this.launcher = launcher
        this.pages = pages
        TvOrderedLocalBroadcastManager.getInstance(TvApplication.getInstance())
            .registerReceiver(pageRequestReceiver, PageManager.getInstance().createIntentFilter())
    }

    fun navigate(page: String, args: Bundle? = null): Boolean =
        page in pages && launcher?.launch(page, args) == true
}
