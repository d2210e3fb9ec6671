/*
 * Builds the password-reset screen: the presenter gets the phone or email passed in the arguments,
 * and the view gets the input field, the find button, a router and this activity.
 */
package com.talnemex.v3.activity

import com.google.android.material.textfield.TextInputLayout
import android.widget.Button
import com.talnemex.smartphone.R
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.ResetPasswordLoginScreenPresenter
import com.talnemex.v3.view.ResetPasswordLoginScreenView

class ResetPasswordLoginScreenActivity :
        MvpActivity<ResetPasswordLoginScreenPresenter, ResetPasswordLoginScreenView>() {
    /**
     * A missing "phone_or_email" argument (the router's) becomes an empty string, so the presenter always gets a non-null
     * value.
     */
    override fun createMvpPresenter() = ResetPasswordLoginScreenPresenter(
            argumentsSafe.getString("phone_or_email") ?: ""
    )

    override fun createMvpView(): ResetPasswordLoginScreenView {
        // The layout must be set before the findViewById calls below, or they find nothing and
        // return null.
        setContentView(R.layout.activity_reset_password_login)
        setTitle(R.string.password_reset)

        val phoneView = findViewById<TextInputLayout>(R.id.phone_input)
        val findButton = findViewById<Button>(R.id.find_button)
        // A new router bound to this activity is built each time a view is created.
        val router = RouterImpl(this)

        return ResetPasswordLoginScreenView(phoneView, findButton, router, this)
    }
}
