/*
 * Wires the FAQ sections guided screen. The view receives the GuidedScreen and a RouterImpl bound
 * to this activity.
 */
package com.talnemex.leanback.activity

import com.talnemex.leanback.presneters.FaqSectionsByPlatformPresenter
import com.talnemex.leanback.utils.guided.GuidedScreen
import com.talnemex.leanback.views.FaqSectionsByPlatformView
import com.talnemex.v3.navigation.RouterImpl

class FaqSectionsByPlatformActivity : GuidedScreenActivity2<FaqSectionsByPlatformPresenter, FaqSectionsByPlatformView>() {
    override fun createView(screen: GuidedScreen) = FaqSectionsByPlatformView(screen, RouterImpl(this))

    /**
     * The presenter gets the item extra, which is null when the intent lacks it.
     */
    override fun createPresenter() = FaqSectionsByPlatformPresenter(intent.getStringExtra("item"))
}
