/*
 * Hooks the subscriptions screen into the guided-screen activity base, which receives a fresh
 * presenter and a view built from an activity-bound router, the screen holder and the support
 * fragment manager.
 */
package com.talnemex.androidtv.screens.subscriptions

import com.talnemex.androidtv.guided.GuidedScreenActivity
import com.talnemex.androidtv.guided.GuidedScreenHolder
import com.talnemex.v3.navigation.RouterImpl

class SubscriptionsActivity :
    GuidedScreenActivity<SubscriptionsPresenter, SubscriptionsView>() {

    override fun createView(holder: GuidedScreenHolder) = SubscriptionsView(
        RouterImpl(this),
        holder,
        supportFragmentManager
    )

    override fun createPresenter() = SubscriptionsPresenter()
}
