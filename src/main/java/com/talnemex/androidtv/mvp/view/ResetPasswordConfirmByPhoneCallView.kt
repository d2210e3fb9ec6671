package com.talnemex.androidtv.mvp.view

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.talnemex.leanback.R
import com.talnemex.mvp.MvpView
import com.talnemex.v3.contract.ResetPasswordConfirmByPhoneCallPresenterContract
import com.talnemex.v3.contract.ResetPasswordConfirmByPhoneCallScreen
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.contract.ResetPasswordConfirmByPhoneCallView as ResetPasswordConfirmByPhoneCallViewContract

/**
 * The TV screen of a password reset confirmed by a phone call: it shows the phone number to call
 * from (the screen's "phone" extra) with the device id under it, an error when the call could not
 * be awaited, and goes on to the new password once the call went through.
 */
class ResetPasswordConfirmByPhoneCallView(
    private val phoneView: TextView,
    private val errorView: TextView,
    private val router: Router,
    private val activity: Activity
) : MvpView<ResetPasswordConfirmByPhoneCallPresenterContract>(), ResetPasswordConfirmByPhoneCallViewContract {

    override fun onStart() {
        presenter?.requestCall()
    }

    private val phone: String = activity.intent?.extras?.getString("phone").orEmpty()

    override fun showDeviceId(deviceId: String) {
        phoneView.text = listOf(phone, deviceId).filter { it.isNotEmpty() }.joinToString("\n")
    }

    override fun showState(state: ResetPasswordConfirmByPhoneCallScreen.State, deviceId: String) {
        showDeviceId(deviceId)
        if (state == ResetPasswordConfirmByPhoneCallScreen.State.Error) {
            errorView.setText(R.string.unknown_server_error)
            errorView.visibility = View.VISIBLE
        } else {
            errorView.visibility = View.GONE
        }
    }

    override fun showPhoneCallSent(phone: String) {
        router.showPasswordResetEnterNewPage(phone)
        activity.finish()
    }
}
