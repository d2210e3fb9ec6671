/*
 * Builds the about screen: a fresh AboutScreenPresenter and an AboutScreenView wired to a router
 * for this activity, the guided holder and a dialog helper on the support fragment manager.
 */
package com.talnemex.androidtv.screens.about

import com.talnemex.androidtv.guided.GuidedDialogHelper
import com.talnemex.androidtv.guided.GuidedScreenActivity
import com.talnemex.androidtv.guided.GuidedScreenHolder
import com.talnemex.v3.navigation.RouterImpl

class AboutScreenActivity : GuidedScreenActivity<AboutScreenPresenter, AboutScreenView>() {
    override fun createPresenter() = AboutScreenPresenter()

    override fun createView(holder: GuidedScreenHolder) = AboutScreenView(
        router = RouterImpl(this),
        holder = holder,
        dialogHelper = GuidedDialogHelper(supportFragmentManager)
    )

}
