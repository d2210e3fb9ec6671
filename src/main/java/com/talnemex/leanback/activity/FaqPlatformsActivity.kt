/*
 * Wires the FAQ platforms guided screen. The view receives the GuidedScreen and a RouterImpl bound
 * to this activity, and the presenter takes no arguments.
 */
package com.talnemex.leanback.activity

import com.talnemex.leanback.utils.guided.GuidedScreen
import com.talnemex.leanback.views.FaqPlatformsView
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.FaqPlatformsPresenter

class FaqPlatformsActivity : GuidedScreenActivity2<FaqPlatformsPresenter, FaqPlatformsView>() {
    override fun createView(screen: GuidedScreen) = FaqPlatformsView(screen, RouterImpl(this))

    override fun createPresenter() = FaqPlatformsPresenter()
}
