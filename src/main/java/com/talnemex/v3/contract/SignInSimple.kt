package com.talnemex.v3.contract

/** Sign-in where the password is sent to the user's phone or email on request. */
interface SignInSimpleView : SignInBase.View {
    val sendPasswordTimerView: CountdownTimer.View?

    fun enableSendPasswordButton()

    fun disableSendPasswordButton()
}

interface SignInSimpleActions : SignInBase.Presenter {
    fun requestPassword()
}

typealias SignInSimpleContract = SignInSimpleView
