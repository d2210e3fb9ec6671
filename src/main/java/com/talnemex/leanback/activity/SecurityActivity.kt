/*
 * Wires a parameterless SecurityView and SecurityPresenter into the guided-screen activity base.
 */
package com.talnemex.leanback.activity

import com.talnemex.leanback.utils.guided.GuidedScreen
import com.talnemex.leanback.views.SecurityView
import com.talnemex.v3.presenter.SecurityPresenter

class SecurityActivity : GuidedScreenActivity2<SecurityPresenter, SecurityView>() {

    override fun createView(screen: GuidedScreen): SecurityView = SecurityView(screen)

    override fun createPresenter(): SecurityPresenter = SecurityPresenter()

}
