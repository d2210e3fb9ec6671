package com.talnemex.v3.presenter

import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.PresenterAware
import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.mvp.tasks.toTask
import com.talnemex.utils.Log
import com.talnemex.v3.items.MayRequirePinParams
import com.talnemex.v3.items.MayRequirePinValidation
import com.talnemex.v3.contract.PinCodePresenter
import com.talnemex.v3.contract.PinCodeValidatorContract
import com.talnemex.v3.entities.PinVerificationManager
import com.talnemex.v3.entities.SecurityManager
import rx.android.schedulers.AndroidSchedulers

/**
 * Asks for the PIN before an action: shows the PIN dialog, checks the entered PIN with the server
 * and runs the action once it passes. A wrong PIN asks again, a cancel drops the action.
 */
class PinCodeValidatorPresenter : MvpPresenter<PinCodeValidatorContract>(), PinCodePresenter {

    private var pendingAction: (() -> Unit)? = null
    private var pendingCancel: (() -> Unit)? = null

    override fun onViewAttached() {
        super.onViewAttached()
        @Suppress("UNCHECKED_CAST")
        (view as? PresenterAware<PinCodePresenter>)?.presenter = this
    }

    override fun onViewDetached() {
        @Suppress("UNCHECKED_CAST")
        (view as? PresenterAware<PinCodePresenter>)?.presenter = null
        super.onViewDetached()
    }

    /** Runs [onSuccess] once the user has entered the right PIN. */
    fun validatePin(onSuccess: () -> Unit) {
        pendingAction = onSuccess
        view?.showPinCodeInput()
    }

    /** Runs [success] at once for an account without a PIN enabled; else asks for the PIN first. */
    fun validatePinCode(success: () -> Unit) = runTask(SecurityManager.securitySettings.observeOn(AndroidSchedulers.mainThread()).toTask(
        onError = { validatePin(success) },
        onSuccess = { if (it?.pinEnabled == true) validatePin(success) else success() }
    ))

    /** Asks for the PIN, unless it was verified recently: then [onSuccess] runs at once; a cancel runs [onCancel]. */
    fun requestPin(onCancel: () -> Unit, onSuccess: () -> Unit) {
        if (PinVerificationManager.isPinVerifiedRecently()) {
            onSuccess()
            return
        }
        pendingCancel = onCancel
        validatePin(onSuccess)
    }

    override fun onPinEntered(pin: String) {
        runTask(PinVerificationManager.verifyPin(pin).observeOn(AndroidSchedulers.mainThread()).toTask(
            onError = { view?.showVerificationError() },
            onSuccess = { passed ->
                if (passed) {
                    // Taken before the dialog closes: its dismissal reports a cancel.
                    val action = pendingAction
                    pendingAction = null
                    pendingCancel = null
                    view?.dismissPinCodeInput()
                    action?.invoke()
                } else {
                    // Showing the error drops the digits; clearing them too would hide the error at once.
                    view?.showWrongPinCode()
                }
            }
        ))
    }

    override fun onPinInputCancelled() {
        val cancel = pendingCancel
        pendingAction = null
        pendingCancel = null
        cancel?.invoke()
    }

    override fun onExtraAction() {
        // The dialog's extra action (a forgotten PIN) closes the check without running the action.
        pendingAction = null
        view?.dismissPinCodeInput()
    }

    /**
     * Runs an action that may need the PIN: when the first run answers that the PIN is required,
     * the PIN is asked and the action runs again as validated. [onResult] gets the action's data.
     */
    fun <T, P> validatePinCode(
        interactor: SingleInteractor<MayRequirePinValidation<T>, MayRequirePinParams<P>>,
        params: P,
        onResult: (T?) -> Unit
    ) = validateAndRun(interactor, params, onResult, { Log.e(this, "PIN protected action failed", it) })

    /** As [validatePinCode], with [onError] told when the action fails. */
    fun <T, P> validateAndRun(
        interactor: SingleInteractor<MayRequirePinValidation<T>, MayRequirePinParams<P>>,
        params: P,
        onResult: (T?) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        fun run(pinValidated: Boolean, then: (MayRequirePinValidation<T>) -> Unit) {
            runTask(interactor.interact(MayRequirePinParams(params, pinValidated))
                .observeOn(AndroidSchedulers.mainThread())
                .toTask(onError = onError, onSuccess = then))
        }
        run(false) { first ->
            if (first.pinRequired) {
                validatePin { run(true) { onResult(it.data) } }
            } else {
                onResult(first.data)
            }
        }
    }
}
