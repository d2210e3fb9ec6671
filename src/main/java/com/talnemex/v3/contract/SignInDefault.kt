package com.talnemex.v3.contract

import com.talnemex.utils.SentenceWithLinks

/** Sign-in with a typed password; also leads to sign-up and password reset. */
object SignInDefault {
    interface View : SignInBase.View {
        fun updateWhyRegisterSentence(sentence: SentenceWithLinks?)
    }

    interface Presenter : SignInBase.Presenter {
        fun startPasswordResetFlow()

        fun startSignUpFlow()
    }
}

typealias SignInDefaultContract = SignInDefault.View
