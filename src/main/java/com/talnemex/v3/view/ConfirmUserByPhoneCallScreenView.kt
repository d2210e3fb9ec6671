/*
 * Drives the screen that confirms a user by phone call. It shows the phone number along with error
 * and completion views chosen by the presenter's state. The call button asks the presenter to
 * start a call, and the presenter answers through `goToPhoneDialer`. A back press must be routed
 * to `handleBack`, which asks before leaving for sign-in.
 */
package com.talnemex.v3.view

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.lib.R
import com.talnemex.utils.DeviceType
import com.talnemex.mvp.MvpView
import com.talnemex.v3.contract.ConfirmUserByPhoneCallScreen
import com.talnemex.v3.navigation.Router

class ConfirmUserByPhoneCallScreenView(
        private val phoneView: TextView,
        private val callButton: Button,
        private val errorView: View,
        private val completedView: View,
        private val router: Router,
        private val activity: Activity
) : MvpView<ConfirmUserByPhoneCallScreen.Presenter>(),
        ConfirmUserByPhoneCallScreen.View {

    init {
        // The call button is hidden on devices for which the telephony check fails.
        callButton.setVisible(DeviceType.hasTelephonyService(activity))

        callButton.setOnClickListener {
            presenter?.requestPhoneCall()
        }
    }

    override fun showState(state: ConfirmUserByPhoneCallScreen.State, phone: String) {
        phoneView.text = phone

        // Any state other than `Error` or `Completed` hides both of these views.
        errorView.setVisible(state == ConfirmUserByPhoneCallScreen.State.Error)
        completedView.setVisible(state == ConfirmUserByPhoneCallScreen.State.Completed)
    }

    override fun goToPhoneDialer(phone: String) {
        // `ACTION_DIAL` opens the dialer with the number filled in; the user still places the
        // call.
        activity.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
    }

    override fun goToMainPage() {
        router.resumeMain()
    }

    /**
     * Choosing yes abandons registration and goes to sign-in through the router, while no just
     * closes the dialog.
     */
    fun handleBack() {
        AlertDialog.Builder(activity)
                .setMessage(R.string.cancel_registration_message)
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes,{ _, _ ->
                    router.signIn()
                })
                .show()
    }
}
