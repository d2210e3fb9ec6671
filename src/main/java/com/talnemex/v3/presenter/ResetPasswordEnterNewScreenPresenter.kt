/*
 * Collects a new password and saves it for the reset flow. The view reports each typed password
 * through onPasswordEntered. setNewPassword checks its length and then hands it to the interactor
 * picked at construction. Failures become error messages on the view, and success reports the
 * phone back through onPasswordChanged.
 */
package com.talnemex.v3.presenter

import com.talnemex.leanback.R
import com.talnemex.api.ApiError
import com.talnemex.api.OfflineError
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.interactors.PasswordInteractor
import com.talnemex.mvp.tasks.toCompletableTaskWithArg
import com.talnemex.utils.AnalyticsTracker
import com.talnemex.utils.AppSettings
import com.talnemex.v3.contract.ResetPasswordEnterNewScreen
import com.talnemex.v3.contract.ResetPasswordEnterNewView
import com.talnemex.v3.interactors.auth.ResetPasswordInteractor
import com.talnemex.v3.interactors.auth.SendResetCodeInteractor

class ResetPasswordEnterNewScreenPresenter(private val phone: String, code: String?) : MvpPresenter<ResetPasswordEnterNewView>(), ResetPasswordEnterNewScreen {

    private val minPasswordLength = AppSettings.getInstance().getMinPasswordLength()
    private var password: String = ""

    /**
     * With a code from the confirmation step, the password goes through ResetPasswordInteractor
     * with the normalized phone and that code; with a null code, SendResetCodeInteractor gets only
     * the normalized phone.
     */
    private val passwordSaver: PasswordInteractor<String> = code?.let {
        ResetPasswordInteractor(AnalyticsTracker.lazyInstance.normalizePhone(phone), it)
    } ?: run {
        SendResetCodeInteractor(AnalyticsTracker.lazyInstance.normalizePhone(phone))
    }

    /**
     * Example: with a minimum of 6, a 5-character password fails and shows write_valid_password
     * without a request; the initial empty password fails for any minimum above 0.
     */
    private fun isValidPassword(password: String?): Boolean {
        return (password?.length ?: 0) >= minPasswordLength
    }

    override fun setNewPassword() {
        if (isValidPassword(password)) {
            addChildBinding(
                passwordSaver.toCompletableTaskWithArg(
                    password,
                    {
                        if (it is ApiError) {
                            when {
                                // 429: too many requests
                                it.hasStatusCode(429) -> viewContract?.showError(R.string.too_many_tries)
                                // Only ApiErrors reach this check; an ApiError that is neither 429
                                // nor invalid_password shows unknown_server_error.
                                it.hasErrorCode("invalid_password") -> viewContract?.showError(R.string.write_valid_password)
                                else -> viewContract?.showError(R.string.unknown_server_error)
                            }
                        } else if (it is OfflineError) {
                            viewContract?.showError(R.string.no_internet_connection)
                        }
                    },
                    {
                        // The raw phone given to the constructor is passed on, not the normalized
                        // one used for the request.
                        viewContract?.onPasswordChanged(phone)
                    }
                )
            )

        } else {
            viewContract?.showError(R.string.write_valid_password)
        }
    }

    override fun onPasswordEntered(password: String) {
        this.password = password
    }
}
