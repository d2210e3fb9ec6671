/*
 * Wires the cards guided screen: a MyCardsView built on the GuidedScreen, and a MyCardsPresenter
 * created without arguments.
 */
package com.talnemex.leanback.activity

import com.talnemex.leanback.utils.guided.GuidedScreen
import com.talnemex.leanback.views.MyCardsView
import com.talnemex.v3.presenter.MyCardsPresenter

class MyCardsActivity : GuidedScreenActivity2<MyCardsPresenter, MyCardsView>() {
    override fun createView(screen: GuidedScreen) = MyCardsView(screen)

    override fun createPresenter() = MyCardsPresenter()
}
