/*
 * Collects the PIN twice through onPinEntered. The first entry is kept, a matching second entry
 * sends the PIN to the server, and a mismatch starts over. After the PIN is created, parental
 * control is turned on when asked for, and the security settings are reported as changed before
 * the view closes.
 */
package com.talnemex.v3.presenter

import com.talnemex.api.ApiError
import com.talnemex.api.ApiUser
import com.talnemex.api.OfflineError
import com.talnemex.lib.R
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toCompletableTask
import com.talnemex.v3.contract.CreatePinCode
import com.talnemex.v3.entities.SecurityManager
import rx.Completable

/**
 * Creates the PIN (POST /v1/account/security_pin) once it was typed the same twice; with
 * [enableParentalControl] parental control is switched on after it.
 */
class CreatePinCodePresenter(private val enableParentalControl: Boolean) :
    MvpPresenter<CreatePinCode.View>(), CreatePinCode.Presenter {

    /**
     * Null while the first entry is awaited; otherwise it holds the entry the repeat must equal.
     */
    private var firstPin: String? = null

    override fun onViewAttached() {
        super.onViewAttached()
        // A reattach resumes at the same step and asks for the repeat when a first entry is kept.
        withView { if (firstPin == null) askForPin() else askForRepeat() }
    }

    override fun onPinEntered(pin: String) {
        val first = firstPin
        when {
            first == null -> {
                firstPin = pin
                withView { askForRepeat() }
            }
            // For example, 1234 then 1243 drops the kept entry, so the next entry counts as a new
            // first one.
            first != pin -> {
                firstPin = null
                withView { showMismatch() }
            }
            else -> createPin(pin)
        }
    }

    private fun createPin(pin: String) {
        withView { showLoading() }
        // onSecuritySettingsChanged runs only once the PIN and, when asked for, parental control
        // have both succeeded.
        ApiUser().createPinCode(pin).toCompletable()
            .andThen(if (enableParentalControl) SecurityManager.changeParentalControl(true) else Completable.complete())
            .doOnCompleted { SecurityManager.onSecuritySettingsChanged() }
            .onErrorResumeNext { Completable.error(ApiError.from(it)) }
            .toCompletableTask(
                { error ->
                    firstPin = null
                    // firstPin was cleared just before, so after any failure the PIN is typed
                    // twice again; offline and status 429 get their own messages.
                    withView {
                        showError(
                            when {
                                error is OfflineError -> R.string.no_internet_connection
                                error is ApiError && error.hasStatusCode(429) -> R.string.too_many_tries
                                else -> R.string.unknown_server_error
                            }
                        )
                    }
                },
                { withView { close() } }
            ).runTask()
    }
}
