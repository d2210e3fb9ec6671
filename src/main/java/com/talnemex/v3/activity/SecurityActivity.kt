/*
 * Builds the security page's presenter and view. The view gets the loading, offline and content
 * areas, the PIN, parental control and fingerprint controls, and the fragment manager.
 */
package com.talnemex.v3.activity

import com.talnemex.smartphone.R
import com.talnemex.v3.contract.Security
import com.talnemex.v3.presenter.SecurityPresenter
import com.talnemex.v3.view.SecurityView

/** The phone's security page (Page.SECURITY): the PIN, its change, parental control and fingerprint sign-in. */
class SecurityActivity : MvpActivity<SecurityPresenter, Security.View>() {
    override fun createMvpPresenter() = SecurityPresenter()

    override fun createMvpView(): Security.View {
        // Set first so the findViewById calls below find this layout's views; MvpActivity calls
        // this from onCreate.
        setContentView(R.layout.activity_security)

        return SecurityView(
                findViewById(R.id.loadingIndicator),
                findViewById(R.id.noInternet),
                findViewById(R.id.contentLayout),
                findViewById(R.id.pinSwitch),
                findViewById(R.id.changePin),
                findViewById(R.id.parentalControlTitle),
                findViewById(R.id.parentalControlLayout),
                findViewById(R.id.parentalControlSwitch),
                findViewById(R.id.fingerprintLayout),
                findViewById(R.id.fingerprintSwitch),
                findViewById(R.id.fingerprintTitle),
                supportFragmentManager)
    }
}
