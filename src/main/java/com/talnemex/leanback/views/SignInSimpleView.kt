/*
 * Sign-in where the user asks for a password to be sent, adding one send-password button under the
 * base form. The presenter starts the request from that button and switches it on and off through
 * the enable and disable methods. It also drives the button's countdown through
 * sendPasswordTimerView, which writes the seconds left into the description and clears it when
 * stopped.
 */
package com.talnemex.leanback.views

import android.app.Activity
import androidx.leanback.widget.GuidedAction
import com.talnemex.lib.R
import com.talnemex.leanback.utils.guided.GuidedStepsHost
import com.talnemex.v3.contract.CountdownTimer
import com.talnemex.v3.items.AuthConfigItem
import com.talnemex.v3.presenter.SignInSimplePresenter

/** Sign-in where the password is sent on request; the send button waits out its countdown. */
class SignInSimpleView(
    host: GuidedStepsHost,
    activity: Activity,
    authType: AuthConfigItem.AuthType
) : SignInBaseView<SignInSimplePresenter>(host, activity, authType), com.talnemex.v3.contract.SignInSimpleView {

    /**
     * Gets id 4, after the base's three actions.
     */
    private val sendPasswordAction = GuidedAction.Builder(activity)
        .id(newActionId())
        .title(activity.getString(R.string.send_password))
        .build()

    override val sendPasswordTimerView: CountdownTimer.View = object : CountdownTimer.View {
        override fun showSecondsLeft(secondsLeft: Int) {
            // For 30 seconds left, the string resource gets 30 as its argument.
            sendPasswordAction.description = activity.getString(R.string.send_password_again_in, secondsLeft)
            refresh(sendPasswordAction)
        }

        override fun showStopped() {
            sendPasswordAction.description = null
            refresh(sendPasswordAction)
        }
    }

    init {
        // Runs after sendPasswordAction is built, since createButtons returns it.
        showForm(activity.getString(R.string.sign_in))
    }

    override fun createButtons(): List<GuidedAction> = listOf(sendPasswordAction)

    override fun onButtonClicked(action: GuidedAction) {
        if (action === sendPasswordAction) {
            presenter?.requestPassword()
        }
    }

    override fun enableSendPasswordButton() {
        sendPasswordAction.isEnabled = true
        refresh(sendPasswordAction)
    }

    override fun disableSendPasswordButton() {
        sendPasswordAction.isEnabled = false
        refresh(sendPasswordAction)
    }
}
