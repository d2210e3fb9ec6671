/*
 * Subclasses pass a Completable to runRequest. It shows loading, tells SecurityManager on success
 * that the settings changed, and wraps any error as ApiError. It then either calls onDone or maps
 * the error to a message resource for onRequestFailed. usePassword switches between the PIN pad
 * and the password field and decides which of them shows the error.
 */
package com.talnemex.v3.presenter

import com.talnemex.api.ApiError
import com.talnemex.api.OfflineError
import com.talnemex.lib.R
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toCompletableTask
import com.talnemex.v3.contract.PinAndPassword
import com.talnemex.v3.entities.SecurityManager
import rx.Completable

/** Runs a PIN request proved by the current PIN or by the password, and reports its errors. */
abstract class PinAndPasswordPresenter : MvpPresenter<PinAndPassword.View>(), PinAndPassword.Presenter {

    /**
     * True while the password field stands in for the PIN pad; set by onForgotPin, cleared by
     * back.
     */
    protected var usePassword = false

    override fun onForgotPin() {
        usePassword = true
        withView { askForPassword() }
    }

    /** Back from the password field returns to the pad; true when handled. */
    open fun onBackPressed(): Boolean =
        if (usePassword) {
            usePassword = false
            showStart()
            true
        } else false

    protected abstract fun showStart()

    protected fun runRequest(request: Completable, onDone: () -> Unit) {
        withView { showLoading() }
        request
            .doOnCompleted { SecurityManager.onSecuritySettingsChanged() }
            .onErrorResumeNext { Completable.error(ApiError.from(it)) }
            .toCompletableTask(
                { error ->
                    val message = when {
                        // Checked in order: offline first, then status 429, then the wrong-PIN
                        // code; any other error gives the unknown server error.
                        error is OfflineError -> R.string.no_internet_connection
                        error is ApiError && error.hasStatusCode(429) -> R.string.too_many_tries
                        error is ApiError && error.hasErrorCode("security_pin_wrong") -> R.string.wrong_pin_or_password
                        else -> R.string.unknown_server_error
                    }
                    withView { hideLoading() }
                    onRequestFailed(message)
                },
                {
                    withView { hideLoading() }
                    onDone()
                }
            ).runTask()
    }

    protected open fun onRequestFailed(messageRes: Int) {
        withView { if (usePassword) showPasswordError(messageRes) else showPinError(messageRes) }
    }
}
