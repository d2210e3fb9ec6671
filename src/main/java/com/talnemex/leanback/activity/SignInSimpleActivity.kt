/*
 * Hosts the simple sign-in flow as guided steps, with its view configured from the config's
 * sign-in settings. It closes immediately for an authorized session, and a relaunch with a
 * non-empty phone extra fills that phone into the form.
 */
package com.talnemex.leanback.activity

import android.content.Intent
import android.os.Bundle
import com.talnemex.api.ApiHolder
import com.talnemex.leanback.utils.guided.GuidedStepsHost
import com.talnemex.leanback.views.SignInSimpleView
import com.talnemex.utils.AppServices
import com.talnemex.v3.contract.SignInSimpleContract
import com.talnemex.v3.presenter.SignInSimplePresenter

class SignInSimpleActivity : GuidedStepActivity<SignInSimplePresenter, SignInSimpleContract>() {

    override fun createPresenter() = SignInSimplePresenter()

    override fun createView(guidedStepsHost: GuidedStepsHost) =
            SignInSimpleView(guidedStepsHost, this, AppServices.ConfigStore.getConfig().getSignInSettings())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Nothing to sign in to when already authorized
        if (ApiHolder.SessionState.isAuthorized) {
            finish()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Without this, intent would still return the original launch intent after a relaunch.
        setIntent(intent)
        if (intent != null) {
            val phone = intent.getStringExtra("phone")?.takeIf { it.isNotEmpty() }
            if (phone != null) {
                // Both the view and its form may be null here, in which case the phone is silently
                // ignored.
                view?.getSignInForm()?.setPhone(phone)
            }
        }
    }
}
