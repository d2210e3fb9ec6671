package com.talnemex.v3.view

import android.Manifest
import android.databinding.ObservableField
import android.text.Spanned
import com.talnemex.kotlin.extensions.rx.subscribeBy
import com.talnemex.smartphone.R
import com.talnemex.utils.SentenceWithLinks
import com.talnemex.v3.contract.SignInSimple
import com.talnemex.v3.items.PageItem
import com.talnemex.v3.navigation.Router
import com.talnemex.viewmodel.Command
import com.talnemex.widgets.PermissionRequestHelper

class SignInSimpleView(
    viewContext: ViewContext,
    private val router: Router
) : SignInBaseView<SignInSimple.Presenter>(viewContext, router), SignInSimple.View {

    override val sendPasswordTimer = CountdownTimerView(viewContext)
    val eula = ObservableField<Spanned>()
    /**
     * The presenter toggles this through disableSendPassword and enableSendPassword.
     */
    val sendPassword = object : Command(true) {
        override fun doAction() {
            getPresenter()?.requestPasswordBySms()
        }
    }

    val useDigits: Boolean = resources.getBoolean(R.bool.use_digit_password_simple_flow)

    override fun disableSendPassword() {
        sendPassword.setEnabled(false)
    }

    override fun enableSendPassword() {
        sendPassword.setEnabled(true)
    }

    override fun requestSmsPermission() {
        // Without SMS reading support, no permission is asked and the presenter is told it was
        // denied.
        if (resources.getBoolean(R.bool.sms_read_supported)) {
            // The grant result arrives later, so it goes through doWhenPresenterReady instead of
            // the direct presenter call used in the else branch.
            PermissionRequestHelper(
                Manifest.permission.RECEIVE_SMS,
                R.bool.sms_permission_rationale_enable,
                R.string.read_sms_for_code_rationale_message
            ).show(getActivity()).subscribeBy(onSuccess = { granted ->
                doWhenPresenterReady { onRequestSmsPermissionResult(granted) }
            })
        } else {
            getPresenter()?.onRequestSmsPermissionResult(false)
        }
    }

    override fun showLicenseSentence(sentence: SentenceWithLinks) {
        eula.set(sentence.buildSentenceText(getActivity()))
    }

    /**
     * Unlike the base view, this opens the given page instead of resuming main.
     */
    override fun showMainPage(page: PageItem) {
        router.showPage(page, null, true)
    }
}
