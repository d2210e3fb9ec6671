/*
 * Checks the old and new password locally, then sends the change through ApiUser and maps any
 * failure to a message under the old-password field. Both field errors are set, or cleared with
 * null, before any request. Progress is hidden on either outcome.
 */
package com.talnemex.v3.presenter

import com.talnemex.api.ApiError
import com.talnemex.api.ApiUser
import com.talnemex.api.OfflineError
import com.talnemex.lib.R
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toCompletableTask
import com.talnemex.utils.AppSettings
import com.talnemex.v3.contract.ChangePassword
import rx.Completable

/** Changes the account password (PUT /v1/account/password) once both fields are valid. */
class ChangePasswordPresenter : MvpPresenter<ChangePassword.View>(), ChangePassword.Presenter {

    /**
     * Read once when the presenter is built; a changed minimum applies only to a new presenter.
     */
    private val minPasswordLength = AppSettings.getMinPasswordLength()

    override fun changePassword(oldPassword: String, newPassword: String) {
        val oldError = R.string.write_valid_password.takeIf { oldPassword.isEmpty() }
        // Fails when shorter than the minimum; for example, with a minimum of 6 a 5-character
        // password is refused.
        val newError = R.string.write_valid_password.takeIf { newPassword.length < minPasswordLength }
        withView {
            // Passing null clears an earlier attempt's errors, so only the current problems are
            // shown.
            showOldPasswordError(oldError)
            showNewPasswordError(newError)
        }
        if (oldError != null || newError != null) return

        withView { showProgress() }
        // Errors are wrapped by ApiError.from so the handler below can test status and error
        // codes.
        ApiUser().changePassword(oldPassword, newPassword).toCompletable()
            .onErrorResumeNext { Completable.error(ApiError.from(it)) }
            .toCompletableTask(
                { error ->
                    withView {
                        hideProgress()
                        // Checked in order: offline, HTTP 429, the wrong_password code, then
                        // anything else; every case lands on the old-password field.
                        when {
                            error is OfflineError -> showOldPasswordError(R.string.no_internet_connection)
                            error is ApiError && error.hasStatusCode(429) -> showOldPasswordError(R.string.too_many_tries)
                            error is ApiError && error.hasErrorCode("wrong_password") -> showOldPasswordError(R.string.wrong_old_password)
                            else -> showOldPasswordError(R.string.unknown_server_error)
                        }
                    }
                },
                {
                    withView {
                        hideProgress()
                        showPasswordChanged()
                    }
                }
            ).runTask()
    }
}
