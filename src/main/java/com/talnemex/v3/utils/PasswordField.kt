package com.talnemex.v3.utils

import android.content.res.Resources
import com.talnemex.lib.R
import com.talnemex.utils.AppSettings
import com.talnemex.v3.presenter.TextInputPresenter

/**
 * The password input of a form: tells its owner about edits and checks the length the backend's
 * auth config asks for.
 */
class PasswordField(
    private val resources: Resources,
    onTextChanged: () -> Unit
) {
    private val passwordPresenter = PasswordPresenter(TextInputPresenter.OnTextChangedListener { onTextChanged() })

    fun getPasswordPresenter(): PasswordPresenter = passwordPresenter

    fun getPassword(): String = passwordPresenter.text.orEmpty()

    fun validate(): Boolean {
        val config = AppSettings.getAuthConfig()
        return getPassword().length in config.passwordMinLength..config.passwordMaxLength
    }

    fun showValidationError() {
        val config = AppSettings.getAuthConfig()
        passwordPresenter.setError(resources.getString(R.string.password_length_error, config.passwordMinLength, config.passwordMaxLength))
    }

    /** The password input; [clear] empties it. */
    class PasswordPresenter(listener: TextInputPresenter.OnTextChangedListener) : TextInputPresenter(listener) {
        fun clear() = clean()
    }
}
