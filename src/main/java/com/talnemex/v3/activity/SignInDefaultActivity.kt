package com.talnemex.v3.activity

import com.talnemex.smartphone.R
import com.talnemex.v3.contract.SignInDefault
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.SignInDefaultPresenter
import com.talnemex.v3.view.SignInDefaultView
import com.talnemex.v3.view.ViewContext

/** The phone's sign-in screen for the default form (username and password). */
class SignInDefaultActivity : SignInBaseActivity<SignInDefaultPresenter, SignInDefault.View>() {

    override fun getLayoutRes() = R.layout.activity_page_sign_in

    /** The password reset link is always offered, the sign-up one where this build lets users register. */
    override fun createBindableView(viewContext: ViewContext) = SignInDefaultView(viewContext, RouterImpl(this)).apply {
        setupVisibility(true, resources.getBoolean(R.bool.registration_enabled))
    }

    override fun createMvpPresenter() = SignInDefaultPresenter(intent.extras?.getBoolean("return_to_main_page", false) ?: false)
}
