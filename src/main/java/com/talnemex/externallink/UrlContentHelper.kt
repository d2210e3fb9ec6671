package com.talnemex.externallink

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens links outside the app: web pages in the browser, content links in the partner's app.
 */
object UrlContentHelper {
    /**
     * @return false when no app on the device took the link
     */
    fun tryOpen(context: Context, url: String, inBrowser: Boolean = false): Boolean {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (inBrowser) intent.selector = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER)
        return start(context, intent)
    }

    fun openUrl(context: Context, url: String, openInBrowser: Boolean = false, onOpened: () -> Unit = {}, onFailed: () -> Unit = {}) {
        if (tryOpen(context, url, openInBrowser)) onOpened() else onFailed()
    }

    /**
     * A content link opens in the app of its partner (a package name) when one is given.
     * @return false when nothing took the link, so the caller shows the content itself
     */
    fun tryOpenContentLink(context: Context, link: String, partner: String?): Boolean {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        if (!partner.isNullOrEmpty()) intent.setPackage(partner)
        return start(context, intent)
    }

    private fun start(context: Context, intent: Intent): Boolean {
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }
}
