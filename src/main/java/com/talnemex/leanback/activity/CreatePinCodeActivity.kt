/*
 * Leanback screen for creating a PIN code. The presenter receives the enable_parental_control
 * extra, which is false when absent, and the view wraps the pinInput field.
 */
package com.talnemex.leanback.activity

import com.talnemex.leanback.R
import com.talnemex.v3.presenter.CreatePinCodePresenter
import com.talnemex.v3.view.CreatePinCodeView

class CreatePinCodeActivity : MvpLeanbackActivity<CreatePinCodePresenter, CreatePinCodeView>() {
    override fun getLayoutId(): Int = R.layout.activity_create_pin_code

    override fun createPresenter(): CreatePinCodePresenter = CreatePinCodePresenter(
            intent.getBooleanExtra("enable_parental_control", false)
    )

    override fun createView() = CreatePinCodeView(this, findViewById(R.id.pinInput))
}
