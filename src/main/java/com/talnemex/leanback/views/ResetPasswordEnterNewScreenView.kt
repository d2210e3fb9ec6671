/*
 * Shows the step where the user types a new password during a password reset. Submitting the input
 * field sends its text to the presenter, and the Done button sends a separate notification. Errors
 * chosen by the presenter appear on the input, and a back press asks for confirmation before the
 * router leaves the screen.
 */
package com.talnemex.leanback.views

import androidx.leanback.widget.GuidedAction
import androidx.leanback.widget.GuidedInputAction
import com.talnemex.kotlin.extensions.rx.subscribeBy
import com.talnemex.leanback.R
import com.talnemex.leanback.utils.guided.DialogParams
import com.talnemex.leanback.utils.guided.GuidanceData
import com.talnemex.leanback.utils.guided.GuidedScreen
import com.talnemex.v3.contract.ResetPasswordEnterNewContract
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.view.input.type.InputTypeSpec

class ResetPasswordEnterNewScreenView(
        screen: GuidedScreen,
        private val router: Router
) : GuidedMvpView<ResetPasswordEnterNewContract.Presenter>(screen), ResetPasswordEnterNewContract.View {
    /**
     * Uses a password input type, and its description is a fixed label that the user cannot edit.
     */
    private val passwordInput = GuidedInputAction.Builder(context)
            .editable(true)
            .description(R.string.password)
            .inputTypeSpec(InputTypeSpec.password())
            .descriptionEditable(false)
            .build()
            .apply { setOnSubmitListener { submitPassword() } }
    private val doneAction = GuidedAction.Builder(context)
            .title(R.string.done)
            .build()

    init {
        with(screen) {
            setGuidance(GuidanceData(
                    title = resources.getString(R.string.password_reset),
                    description = resources.getString(R.string.enter_new_password_for_sign_in)
            ))
            setActions(listOf(passwordInput, doneAction))
            // Focus starts on the password field so the user can type right away.
            selectedAction = passwordInput
        }
    }

    private fun submitPassword() {
        // The entered text is read from the action's title, where the editable input keeps what
        // was typed.
        presenter?.onPasswordSubmitted(passwordInput.getTitle().toString())
    }

    override fun onActionClick(action: GuidedAction) {
        when (action) {
            // Any other action is ignored here; Done does not pass the password itself.
            doneAction -> presenter?.onDoneClicked()
        }
    }

    override fun onPhoneSelected(phone: String) {
        router.openPhoneInput(phone)
    }

    override fun showInputError(id: Int) {
        // The presenter supplies a string resource id, which is resolved to text here.
        passwordInput.setError(resources.getString(id))
    }

    fun handleBackPressed() {
        // If showDialog returns null, nothing is subscribed and the screen stays; only a positive
        // answer navigates back.
        screen.showDialog(DialogParams(
                title = context.getString(R.string.password_reset),
                message = context.getString(R.string.password_reset_exit_question),
                positiveLabel = context.getString(R.string.yes),
                negativeLabel = context.getString(R.string.no)
        ))
                ?.subscribeBy { goBack ->
                    if (goBack) router.goBack()
                }
    }
}
