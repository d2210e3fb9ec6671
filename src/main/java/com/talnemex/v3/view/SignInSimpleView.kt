/*
 * Extends the base sign-in view for a flow where the password is sent on request: a send-password
 * command, a countdown timer view, EULA text and an optional SMS permission request that lets the
 * code be read automatically. The presenter turns the send button off and back on through
 * disableSendPasswordButton and enableSendPasswordButton. showMainPage is overridden so that,
 * after sign-in, the page it is given is opened.
 */
package com.talnemex.v3.view

import android.Manifest
import android.databinding.ObservableField
import android.text.Spanned
import com.talnemex.kotlin.extensions.rx.subscribeBy
import com.talnemex.smartphone.R
import com.talnemex.utils.SentenceWithLinks
import com.talnemex.v3.contract.SignInSimpleActions
import com.talnemex.v3.contract.SignInSimpleContract
import com.talnemex.v3.items.PageItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.utils.SmsCodeRegistry
import com.talnemex.viewmodel.Command
import com.talnemex.widgets.PermissionRequestHelper

class SignInSimpleView(
    viewContext: ViewContext,
    private val router: Router
) : SignInBaseView<SignInSimpleActions>(viewContext, router), SignInSimpleContract {

    override val sendPasswordTimerView = CountdownTimerView(viewContext)
    val eula = ObservableField<Spanned>()
    /**
     * Only disableSendPasswordButton and enableSendPasswordButton change this command's enabled
     * state.
     */
    val sendPassword = object : Command(true) {
        override fun doAction() {
            getPresenter()?.requestPassword()
        }
    }

    /**
     * Read once from resources when the view is built.
     */
    val useDigits: Boolean = resources.getBoolean(R.bool.use_digit_password_simple_flow)

    override fun disableSendPasswordButton() {
        sendPassword.setEnabled(false)
    }

    override fun enableSendPasswordButton() {
        sendPassword.setEnabled(true)
    }

    fun requestSmsPermission() {
        // Without SMS reading support, no permission is asked. A granted one starts listening for
        // the code.
        if (resources.getBoolean(R.bool.sms_read_supported)) {
            // Only a successful result is handled, and a denied permission leaves listening off.
            PermissionRequestHelper(
                Manifest.permission.RECEIVE_SMS,
                R.bool.sms_permission_rationale_enable,
                R.string.read_sms_for_code_rationale_message
            ).show(activity).subscribeBy(onSuccess = { granted ->
                if (granted) SmsCodeRegistry.startListening()
            })
        }
    }

    fun showLicenseSentence(sentence: SentenceWithLinks) {
        eula.set(sentence.buildSentenceText(activity))
    }

    /**
     * Unlike the base version, which only resumes the main screen, this opens the given page.
     */
    override fun showMainPage(page: PageItem) {
        router.showPage(page, null, true)
    }
}
