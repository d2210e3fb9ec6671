/*
 * Shows the phone number and an error indicator for the phone-call confirmation step of password
 * reset. The call button is forwarded to the presenter, which then calls goToPhoneDialer or
 * goToPasswordInput.
 */
package com.talnemex.v3.view

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.utils.DeviceType
import com.talnemex.mvp.MvpView
import com.talnemex.v3.contract.ResetPasswordConfirmByPhoneCallScreen
import com.talnemex.v3.navigation.Router

class ResetPasswordConfirmByPhoneCallScreenView(
    private val phoneView: TextView,
    callButton: Button,
    private val errorView: View,
    private val router: Router,
    private val activity: Activity
) : MvpView<ResetPasswordConfirmByPhoneCallScreen.Presenter>(),
    ResetPasswordConfirmByPhoneCallScreen.View {

    init {
        // Devices without telephony cannot dial, so the button is hidden there.
        callButton.setVisible(DeviceType.hasTelephonyService(activity))
        callButton.setOnClickListener { presenter?.requestPhoneCall() }
    }

    override fun goToPasswordInput(phone: String) {
        router.showPasswordResetEnterNewPage(phone)
    }

    override fun goToPhoneDialer(phone: String) {
        // ACTION_DIAL opens the dialer with the number filled in; the user still places the call.
        Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")).also {
            activity.startActivity(it)
        }
    }

    override fun showState(state: ResetPasswordConfirmByPhoneCallScreen.State, phone: String) {
        phoneView.text = phone
        // The error view is visible only for the Error state and is hidden for any other state.
        errorView.setVisible(state == ResetPasswordConfirmByPhoneCallScreen.State.Error)
    }
}
