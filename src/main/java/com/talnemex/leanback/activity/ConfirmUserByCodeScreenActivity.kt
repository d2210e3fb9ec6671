/*
 * Guided-step screen that confirms a user with a code. The presenter takes the username, password
 * and code flags from intent extras, and the view is configured with the auth type from the config
 * store and the username type from the intent.
 */
package com.talnemex.leanback.activity

import android.os.Bundle
import com.talnemex.api.ApiHolder
import com.talnemex.leanback.utils.guided.GuidedStepsHost
import com.talnemex.leanback.views.ConfirmUserByCodeView
import com.talnemex.utils.AppServices
import com.talnemex.v3.items.UserAvailabilityItem
import com.talnemex.v3.presenter.ConfirmUserByCodeScreenPresenter

class ConfirmUserByCodeScreenActivity :
        GuidedStepActivity<ConfirmUserByCodeScreenPresenter, ConfirmUserByCodeView>() {

    override fun createPresenter() = ConfirmUserByCodeScreenPresenter(
            username = intent.getStringExtra("phone_or_email"),
            password = intent.getStringExtra("password"),
            codeSent = intent.getBooleanExtra("code_sent", false),
            setResendCodeOnStart = intent.getBooleanExtra("resend_code_on_start", false)
    )

    override fun createView(guidedStepsHost: GuidedStepsHost): ConfirmUserByCodeView {
        val authType = AppServices.ConfigStore.get().authType
        // The non-null cast throws if the username_type extra is missing or has another type.
        val usernameType = intent.getSerializableExtra("username_type") as UserAvailabilityItem.Type
        return ConfirmUserByCodeView(
                guidedStepsHost = guidedStepsHost,
                authType = authType,
                usernameType = usernameType
        )
    }

    override fun onBackPressed() {
        // Back first pops a guided step off the fragment back stack, and the presenter gets the
        // event only when nothing was popped.
        if (!fragmentManager.popBackStackImmediate()) {
            presenter?.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A session that is already logged in closes the screen once creation finishes.
        if (ApiHolder.SessionState.isLoggedIn()) {
            finish()
        }
    }
}
