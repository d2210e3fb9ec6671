/*
 * Hosts the default sign-in flow as guided steps, closing itself right away when a session is
 * already authorized. Activity results with data are forwarded to the presenter, and a relaunch
 * carrying a phone number pre-fills the sign-in form.
 */
package com.talnemex.leanback.activity

import android.content.Intent
import android.os.Bundle
import com.talnemex.api.ApiHolder
import com.talnemex.leanback.utils.guided.GuidedStepsHost
import com.talnemex.leanback.views.SignInDefaultView
import com.talnemex.v3.contract.SignInDefaultContract
import com.talnemex.v3.presenter.SignInDefaultPresenter

class SignInDefaultActivity : GuidedStepActivity<SignInDefaultPresenter, SignInDefaultContract>() {

    /**
     * Both a missing bundle and a missing key give false.
     */
    override fun createPresenter() = SignInDefaultPresenter(intent.extras?.getBoolean("return_to_main_page", false) ?: false)

    override fun createView(guidedStepsHost: GuidedStepsHost) = SignInDefaultView(guidedStepsHost, this)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results without data are dropped, so the presenter never sees cancelled or empty
        // results.
        data?.let { presenter?.handleActivityResult(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Nothing to sign in to when already authorized
        if (ApiHolder.SessionState.isAuthorized) {
            // finish() only schedules closing; onCreate still returns normally after it.
            finish()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that later reads of intent see the relaunch extras instead
        // of the original ones.
        setIntent(intent)
        if (intent != null) {
            // An empty string is treated the same as an absent extra, so the form keeps its
            // current phone.
            val phone = intent.getStringExtra("phone")?.takeIf { it.isNotEmpty() }
            if (phone != null) {
                view?.getSignInForm()?.setPhone(phone)
            }
        }
    }
}
