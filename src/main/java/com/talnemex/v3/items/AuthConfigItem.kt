package com.talnemex.v3.items

import java.io.Serializable

/** How users sign in and sign up: with a phone, an email, or either. */
data class AuthConfigItem(
    val authType: AuthType = AuthType.PHONE_OR_EMAIL,
    val loginFormType: LoginFormType = LoginFormType.EXPLICIT
) : Serializable {

    enum class AuthType { PHONE, EMAIL, PHONE_OR_EMAIL }

    /** IMPLICIT: the password is sent to the user; EXPLICIT: the user types a password. */
    enum class LoginFormType { IMPLICIT, EXPLICIT }

    fun getSignInSettings(): AuthType = authType

    fun getSignUpSettings(): AuthType = authType
}
