/*
 * Hosts the sign-up flow as guided steps, with its view configured from the config's sign-up
 * settings and given a router. It closes immediately when already authorized. Back presses step
 * back through the fragment stack before cancelling registration.
 */
package com.talnemex.leanback.activity

import android.os.Bundle
import com.talnemex.api.ApiHolder
import com.talnemex.leanback.utils.guided.GuidedStepsHost
import com.talnemex.leanback.views.SignUpView
import com.talnemex.utils.AppServices
import com.talnemex.v3.contract.SignUpContract
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.SignUpPresenter

class SignUpActivity : GuidedStepActivity<SignUpPresenter, SignUpContract>() {

    /**
     * getStringExtra returns null when the key is absent, so the presenter may receive null.
     */
    override fun createPresenter() = SignUpPresenter(intent.getStringExtra("phone_or_email"))

    override fun createView(guidedStepsHost: GuidedStepsHost) =
            SignUpView(guidedStepsHost, this, AppServices.ConfigStore.getConfig().getSignUpSettings(), RouterImpl(this))

    override fun onBackPressed() {
        // Pops one guided step if there is one; only when the stack is empty is the presenter
        // asked to cancel, and super.onBackPressed() is never called here.
        if (!fragmentManager.popBackStackImmediate()) {
            presenter?.cancelRegistration()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Nothing to sign up for when already authorized
        if (ApiHolder.SessionState.isAuthorized) {
            finish()
        }
    }
}
