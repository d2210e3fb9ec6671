package com.talnemex.v3.activity

import com.google.android.material.textfield.TextInputLayout
import android.widget.Button
import android.widget.TextView

import com.talnemex.smartphone.R
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.ResetPasswordConfirmBySmsScreenPresenter
import com.talnemex.v3.view.ResetPasswordConfirmBySmsScreenView

class ResetPasswordConfirmBySmsScreenActivity : MvpActivity<ResetPasswordConfirmBySmsScreenPresenter, ResetPasswordConfirmBySmsScreenView>() {

    /**
     * Read lazily on first use by the presenter or view. The "phone_or_email" extra (the router's) is required, because
     * the !! throws if the extras or the value are missing.
     */
    private val phone: String by lazy { intent.extras?.getString("phone_or_email")!! }

    override fun createMvpPresenter(): ResetPasswordConfirmBySmsScreenPresenter = ResetPasswordConfirmBySmsScreenPresenter(phone)

    override fun createMvpView(): ResetPasswordConfirmBySmsScreenView {
        setContentView(R.layout.activity_reset_sms)
        setTitle(R.string.password_reset)

        val codeInput = findViewById<TextInputLayout>(R.id.code_input)
        val codeDescription = findViewById<TextView>(R.id.code_description)
        val resendButton = findViewById<Button>(R.id.resend_button)
        val nextButton = findViewById<Button>(R.id.next_button)

        val router = RouterImpl(this)

        // The view receives the same phone value that was passed to the presenter.
        return ResetPasswordConfirmBySmsScreenView(codeInput, codeDescription, resendButton, nextButton, router, this, phone)
    }
}
