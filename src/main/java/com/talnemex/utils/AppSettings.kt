package com.talnemex.utils

import com.talnemex.app.TvApplication
import com.talnemex.lib.R
import com.talnemex.v3.items.AuthConfigItem

/** Settings of the app read from its resources. */
object AppSettings {

    /** Length limits of the sign-in fields. */
    class Limits(private val passwordMin: Int, private val usernameSuggestion: String) {
        fun getPasswordMin(): Int = passwordMin

        /** What an empty or too short username field is prefilled with. */
        fun getUsernameSuggestion(): String = usernameSuggestion
    }

    private val resources get() = TvApplication.getInstance().resources

    @JvmStatic
    fun getInstance() = this

    fun getLimits(): Limits = Limits(getMinPasswordLength(), "+")

    fun getMinPasswordLength(): Int = resources.getInteger(R.integer.password_min_length)

    /** With the password-by-SMS flow the password is sent to the user instead of typed. */
    fun getAuthConfig(): AuthConfigItem = AuthConfigItem(
        loginFormType = if (resources.getBoolean(R.bool.use_password_by_sms_flow))
            AuthConfigItem.LoginFormType.IMPLICIT else AuthConfigItem.LoginFormType.EXPLICIT
    )
}
