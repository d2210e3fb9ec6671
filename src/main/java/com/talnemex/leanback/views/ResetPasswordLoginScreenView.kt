/*
 * Runs the first step of a password reset, where the user enters a phone number or another login
 * whose kind is set by authType, then presses "find my account". The presenter checks the value
 * and calls back into this view to route to phone verification, sign-up or username login, or to
 * show a not-found dialog. phoneInput is exposed through the contract so the presenter can work
 * with the entered value, and refreshPhoneInput selects it again on the screen.
 */
package com.talnemex.leanback.views

import androidx.leanback.widget.GuidedAction
import androidx.leanback.widget.GuidedInputAction
import com.talnemex.kotlin.extensions.rx.subscribeBy
import com.talnemex.leanback.R
import com.talnemex.leanback.utils.AuthTypeIcons
import com.talnemex.leanback.utils.guided.DialogParams
import com.talnemex.leanback.utils.guided.GuidanceData
import com.talnemex.leanback.utils.guided.GuidedScreen
import com.talnemex.leanback.views.actions.PhoneInputAction
import com.talnemex.utils.AuthUtils
import com.talnemex.v3.contract.ResetPasswordLoginContract
import com.talnemex.v3.items.AuthConfigItem
import com.talnemex.v3.items.UserAvailabilityItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.presenter.ResetPasswordLoginScreenPresenter

class ResetPasswordLoginScreenView(
        screen: GuidedScreen,
        private val router: Router,
        private val authType: AuthConfigItem.AuthType
) : GuidedMvpView<ResetPasswordLoginScreenPresenter>(screen), ResetPasswordLoginContract.View {
    /**
     * Wraps a single guided input action built when the view is created.
     */
    override val phoneInput = PhoneInputAction(buildPhoneInputAction(), context)
    private val findAccountAction = GuidedAction.Builder(context)
            .title(R.string.find_my_account)
            .build()

    init {
        with(screen) {
            // The description hint is chosen from authType, so it matches the kind of login being
            // asked for.
            setGuidance(GuidanceData(
                    title = resources.getString(R.string.password_reset),
                    description = AuthUtils.AuthHintUtils.hint(authType)
            ))
            setActions(listOf(phoneInput.toAction(), findAccountAction))
        }
    }

    private fun buildPhoneInputAction() =
            GuidedInputAction.Builder(context)
                    .editable(true)
                    .inputType(AuthUtils.inputTypeFor(authType))
                    .icon(AuthTypeIcons.iconFor(authType))
                    .descriptionEditable(false)
                    .build()

    override fun onActionClick(action: GuidedAction) {
        when (action) {
            // Only the find button reacts to clicks; the input action is not handled here.
            findAccountAction -> presenter?.onFindAccountClicked()
        }
    }

    override fun openPhoneVerification(phone: String) {
        router.openPhoneVerification(phone)
    }

    override fun openSignUp(phoneOrEmail: String, usernameType: UserAvailabilityItem.Type) {
        router.openSignUp(phoneOrEmail, usernameType)
    }

    override fun refreshPhoneInput() {
        // Selecting the input action again puts focus back on the field, for example after a
        // failed search.
        screen.selectedAction = phoneInput.toAction()
    }

    override fun focusFindButton() {
        // Moves focus to the find button without selecting it.
        screen.focusAction(findAccountAction)
    }

    override fun openUsernameLogin(username: String) {
        router.openUsernameLogin(username)
    }

    override fun showUserNotFound(usernameType: UserAvailabilityItem.Type) {
        screen.showDialog(DialogParams(
                title = context.getString(R.string.user_not_found),
                message = AuthUtils.AuthHintUtils.hintFor(authType, usernameType),
                positiveLabel = context.getString(R.string.sign_up_action),
                negativeLabel = context.getString(android.R.string.cancel)
        ))
                ?.subscribeBy { signUp ->
                    if (signUp) {
                        // Sign-up is started through the presenter, which then calls openSignUp
                        // with the entered value; a negative answer or a null dialog does nothing.
                        presenter?.onSignUpClicked()
                    }
                }
    }
}
