/*
 * Shows the screen for confirming a password reset by phone call; it passes the intent's phone
 * number to the presenter and the phone and error text views to the view.
 */
package com.talnemex.androidtv.activity

import android.widget.TextView
import com.talnemex.androidtv.core.MvpActivity
import com.talnemex.androidtv.mvp.view.ResetPasswordConfirmByPhoneCallView
import com.talnemex.leanback.R
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.ResetPasswordConfirmByPhoneCallScreenPresenter

class ResetPasswordConfirmByPhoneCallScreenActivity :
    MvpActivity<ResetPasswordConfirmByPhoneCallScreenPresenter, ResetPasswordConfirmByPhoneCallView>() {

    override fun createPresenter(): ResetPasswordConfirmByPhoneCallScreenPresenter {
        // Throws when the extras or the phone entry are missing.
        val phone = intent.extras?.getString("phone")!!
        return ResetPasswordConfirmByPhoneCallScreenPresenter(phone)
    }

    override fun createView(): ResetPasswordConfirmByPhoneCallView {
        // The layout must be set first, or findViewById returns null.
        setContentView(R.layout.activity_reset_phone_call)
        return ResetPasswordConfirmByPhoneCallView(
            findViewById<TextView>(R.id.phone),
            findViewById<TextView>(R.id.error),
            RouterImpl(this),
            this
        )
    }
}
