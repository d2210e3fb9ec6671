/*
 * Sign-in with a typed password that adds the password-reset and sign-up buttons under the base
 * form and passes their clicks to the presenter's flows. The form is shown from init, after both
 * button fields exist, because showForm reads createButtons.
 */
package com.talnemex.leanback.views

import android.app.Activity
import androidx.leanback.widget.GuidedAction
import com.talnemex.lib.R
import com.talnemex.leanback.utils.guided.GuidedStepsHost
import com.talnemex.utils.SentenceWithLinks
import com.talnemex.v3.contract.SignInDefault
import com.talnemex.v3.presenter.SignInDefaultPresenter

/** Sign-in with a typed password, with the ways to password reset and sign-up. */
class SignInDefaultView(
    host: GuidedStepsHost,
    activity: Activity
) : SignInBaseView<SignInDefaultPresenter>(host, activity), SignInDefault.View {

    /**
     * Ids continue after the base's three actions: this one gets 4, sign-up gets 5.
     */
    private val resetPasswordAction = GuidedAction.Builder(activity)
        .id(newActionId())
        .title(activity.getString(R.string.forgot_your_password_question))
        .build()

    private val signUpAction = GuidedAction.Builder(activity)
        .id(newActionId())
        .title(activity.getString(R.string.sign_up))
        .build()

    init {
        showForm(activity.getString(R.string.sign_in))
    }

    override fun createButtons(): List<GuidedAction> = listOf(resetPasswordAction, signUpAction)

    override fun onButtonClicked(action: GuidedAction) {
        when (action) {
            // Any other non-sign-in click matches neither branch and is ignored.
            resetPasswordAction -> presenter?.startPasswordResetFlow()
            signUpAction -> presenter?.startSignUpFlow()
        }
    }

    override fun updateWhyRegisterSentence(sentence: SentenceWithLinks?) {
        // A null sentence clears the description; the step's setter also updates the text already
        // shown when the guidance view exists.
        step.guidanceDescription = sentence?.buildSentenceText(activity)
    }
}
