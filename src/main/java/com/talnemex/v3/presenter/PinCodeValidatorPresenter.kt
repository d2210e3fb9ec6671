package com.talnemex.v3.presenter

import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toSingleTask
import com.talnemex.v3.contract.PinCodePresenter
import com.talnemex.v3.contract.PinCodeValidatorContract
import com.talnemex.v3.entities.PinVerificationManager

/**
 * Asks the user for the account's PIN (parental control) and checks it with the backend. While a
 * request is pending, a right PIN calls its success callback, a cancel its cancel callback.
 */
class PinCodeValidatorPresenter : MvpPresenter<PinCodeValidatorContract>(), PinCodePresenter {
    private var onCancel: (() -> Unit)? = null
    private var onSuccess: (() -> Unit)? = null

    /** Asks for the PIN, unless it was verified recently: then [onSuccess] runs at once. */
    fun requestPin(onCancel: () -> Unit, onSuccess: () -> Unit) {
        if (PinVerificationManager.isPinVerifiedRecently()) {
            onSuccess()
            return
        }
        val pending = this.onSuccess != null
        this.onCancel = onCancel
        this.onSuccess = onSuccess
        if (!pending) withView { showPinCodeInput() }
    }

    override fun onPinEntered(pin: String) {
        runTask(PinVerificationManager.verifyPin(pin).toSingleTask(
            key = this,
            onError = { withView { showVerificationError() } },
            onSuccess = { right ->
                if (right) {
                    val callback = onSuccess
                    clear()
                    withView { dismissPinCodeInput() }
                    callback?.invoke()
                } else {
                    withView {
                        clearPinCode()
                        showWrongPinCode()
                    }
                }
            }
        ))
    }

    override fun onPinInputCancelled() {
        val callback = onCancel
        clear()
        callback?.invoke()
    }

    private fun clear() {
        onCancel = null
        onSuccess = null
    }
}
