/*
 * Leanback screen for changing the PIN code. It inflates the shared PIN-and-password layout,
 * passes the layout's views to ChangePinCodeView, and gives the presenter the first chance to
 * handle back presses.
 */
package com.talnemex.leanback.activity

import com.talnemex.leanback.R
import com.talnemex.v3.presenter.ChangePinCodePresenter
import com.talnemex.v3.view.ChangePinCodeView

class ChangePinCodeActivity : MvpLeanbackActivity<ChangePinCodePresenter, ChangePinCodeView>() {
    override fun getLayoutId(): Int = R.layout.activity_with_pin_and_password

    /**
     * The start_with_password extra is false when the intent does not carry it.
     */
    override fun createPresenter(): ChangePinCodePresenter = ChangePinCodePresenter(
            intent.getBooleanExtra("start_with_password", false)
    )

    override fun createView() = ChangePinCodeView(
            pinLayout = findViewById(R.id.pinLayout),
            passwordLayout = findViewById(R.id.passwordLayout),
            passwordError = findViewById(R.id.passwordError),
            password = findViewById(R.id.password),
            activity = this@ChangePinCodeActivity,
            loadingLayout = findViewById(R.id.loadingLayout),
            passwordInputDescription = findViewById(R.id.passwordInputDescription)
    )

    override fun onBackPressed() {
        // Default back handling runs only when there is no presenter or its onBackPressed returns
        // false.
        presenter?.onBackPressed()?.takeIf { it } ?: super.onBackPressed()
    }
}
