/*
 * Extends the base sign-in view with sign-up, password reset and a data-bound "why register"
 * sentence, passing the two actions to the presenter.
 */
package com.talnemex.v3.view

import android.databinding.ObservableField
import android.text.Spanned
import com.talnemex.utils.SentenceWithLinks
import com.talnemex.v3.contract.SignInDefault
import com.talnemex.v3.navigation.Router

class SignInDefaultView(
    viewContext: ViewContext,
    router: Router
) : SignInBaseView<SignInDefault.Presenter>(viewContext, router), SignInDefault.View {

    val whyRegister = ObservableField<Spanned>()

    /**
     * A null sentence, or a null result from buildSentenceText, keeps whatever text was shown
     * before.
     */
    override fun updateWhyRegisterSentence(sentence: SentenceWithLinks?) {
        sentence?.buildSentenceText(activity)?.let {
            whyRegister.set(it)
        }
    }

    fun signUp() {
        getPresenter()?.startSignUpFlow()
    }

    fun resetPassword() {
        getPresenter()?.startPasswordResetFlow()
    }
}
