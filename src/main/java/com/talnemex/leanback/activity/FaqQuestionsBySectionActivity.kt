/*
 * Wires the FAQ questions guided screen. The view receives the GuidedScreen and a RouterImpl bound
 * to this activity.
 */
package com.talnemex.leanback.activity

import com.talnemex.leanback.presneters.FaqQuestionsBySectionPresenter
import com.talnemex.leanback.utils.guided.GuidedScreen
import com.talnemex.leanback.views.FaqQuestionsBySectionView
import com.talnemex.v3.navigation.RouterImpl

class FaqQuestionsBySectionActivity : GuidedScreenActivity2<FaqQuestionsBySectionPresenter, FaqQuestionsBySectionView>() {
    override fun createView(screen: GuidedScreen) = FaqQuestionsBySectionView(screen, RouterImpl(this))

    /**
     * Both ids come from the platform and section extras; getStringExtra returns null for any
     * extra that is missing.
     */
    override fun createPresenter() = FaqQuestionsBySectionPresenter(
                    platformId = intent.getStringExtra("platform"),
                    sectionId = intent.getStringExtra("section")
    )
}
