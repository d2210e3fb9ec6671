/*
 * Redirects broadcasts for sign-in-only pages to the sign-in page while the user is unauthorized.
 */
package com.talnemex.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.talnemex.api.TokenAuthenticator
import com.talnemex.app.Page

class PageAuthRequirementWall(private val pagesWithAuthRequirement: Set<String>) : BroadcastReceiver() {
    init {
        val filter = IntentFilter()
        for (page in pagesWithAuthRequirement)
            filter.addAction(page)
        // Registration runs in the constructor, so creating an instance subscribes it to every
        // listed page action.
        TvLocalBroadcastManager.getInstance().registerReceiver(this, filter, 20)
    }

    private val Intent?.isAuthRequiredForPage
        get() = this?.action?.let { pagesWithAuthRequirement.contains(it) } ?: false

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent.isAuthRequiredForPage && !TokenAuthenticator.getInstance().isUserAuthorized) {
            // The received Intent is changed in place; no new broadcast is sent.
            intent?.action = Page.SIGN_IN
        }
    }
}
