/*
 * Builds the change-password screen. It creates a presenter with no arguments and a view built
 * from the two password fields, the submit button, the loading and success overlays, and this
 * activity.
 */
package com.talnemex.androidtv.activity

import android.widget.Button
import android.widget.FrameLayout
import com.google.android.material.textfield.TextInputLayout
import com.talnemex.androidtv.core.MvpActivity
import com.talnemex.leanback.R
import com.talnemex.v3.presenter.ChangePasswordPresenter
import com.talnemex.v3.view.ChangePasswordView

class ChangePasswordActivity: MvpActivity<ChangePasswordPresenter, ChangePasswordView>() {

    override fun createPresenter(): ChangePasswordPresenter {
        return ChangePasswordPresenter()
    }

    override fun createView(): ChangePasswordView {
        // Set before the lookups below, which read views from this layout.
        setContentView(R.layout.activity_change_password)
        return ChangePasswordView(
                findViewById<TextInputLayout>(R.id.oldPassword),
                findViewById<TextInputLayout>(R.id.newPassword),
                findViewById<Button>(R.id.changePassword),
                findViewById<FrameLayout>(R.id.loading),
                findViewById<FrameLayout>(R.id.passwordChanged),
                this)
    }
}
