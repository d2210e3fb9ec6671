/*
 * Leanback screen for dropping the PIN code. It uses the same layout and the same view wiring as
 * the change-PIN screen, and its presenter takes no arguments.
 */
package com.talnemex.leanback.activity

import com.talnemex.leanback.R
import com.talnemex.v3.presenter.DropPinCodePresenter
import com.talnemex.v3.view.DropPinCodeView

class DropPinCodeActivity : MvpLeanbackActivity<DropPinCodePresenter, DropPinCodeView>() {
    override fun getLayoutId(): Int = R.layout.activity_with_pin_and_password

    override fun createPresenter() = DropPinCodePresenter()

    override fun createView() = DropPinCodeView(
            pinLayout = findViewById(R.id.pinLayout),
            passwordLayout = findViewById(R.id.passwordLayout),
            passwordError = findViewById(R.id.passwordError),
            password = findViewById(R.id.password),
            activity = this@DropPinCodeActivity,
            loadingLayout = findViewById(R.id.loadingLayout),
            passwordInputDescription = findViewById(R.id.passwordInputDescription)
    )

    override fun onBackPressed() {
        // Default back handling runs unless a presenter exists and its onBackPressed returns true.
        presenter?.onBackPressed()?.takeIf { it } ?: super.onBackPressed()
    }
}
