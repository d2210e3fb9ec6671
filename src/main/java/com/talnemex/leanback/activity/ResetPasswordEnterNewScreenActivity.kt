/*
 * Builds the screen for entering a new password during reset, taking the target account and an
 * optional code from intent extras. Back presses go to the view before the activity's default
 * handling.
 */
package com.talnemex.leanback.activity

import com.talnemex.leanback.utils.guided.GuidedScreen
import com.talnemex.leanback.views.ResetPasswordEnterNewScreenView
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.ResetPasswordEnterNewScreenPresenter

class ResetPasswordEnterNewScreenActivity : GuidedScreenActivity2<ResetPasswordEnterNewScreenPresenter, ResetPasswordEnterNewScreenView>() {

    /**
     * Default back handling runs only when the view is null or handleBackPressed() returns null;
     * any non-null result, including Unit, skips super.onBackPressed().
     */
    override fun onBackPressed() {
        view
                ?.handleBackPressed()
                ?: super.onBackPressed()
    }

    override fun createView(screen: GuidedScreen): ResetPasswordEnterNewScreenView =
            ResetPasswordEnterNewScreenView(screen, RouterImpl(this))

    override fun createPresenter(): ResetPasswordEnterNewScreenPresenter {
        // "phone_or_email" is required and throws if absent, while "code" may be null.
        val phone = intent.extras?.getString("phone_or_email")!!
        val code = intent.extras?.getString("code")
        return ResetPasswordEnterNewScreenPresenter(phone, code)
    }
}
