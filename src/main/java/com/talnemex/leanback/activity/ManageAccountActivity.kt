/*
 * Wires the account management guided screen to its presenter and to a view built on the
 * GuidedScreen.
 */
package com.talnemex.leanback.activity

import com.talnemex.leanback.utils.guided.GuidedScreen
import com.talnemex.leanback.views.ManageAccountView
import com.talnemex.v3.presenter.ManageAccountPresenter

class ManageAccountActivity : GuidedScreenActivity2<ManageAccountPresenter, ManageAccountView>() {
    override fun onBackPressed() {
        // The presenter handles back first; a missing presenter or a false result leads to default
        // handling.
        presenter?.onBackPressed()?.takeIf { it } ?: super.onBackPressed()
    }

    override fun createView(screen: GuidedScreen) = ManageAccountView(screen)

    override fun createPresenter() = ManageAccountPresenter()
}
