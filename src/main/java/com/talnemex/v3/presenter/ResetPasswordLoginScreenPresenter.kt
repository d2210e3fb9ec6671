/*
 * Drives the password-reset lookup screen: it keeps the current phone number, checks locally that
 * it could be a phone number, then asks the auth API whether that number is available. The number
 * changes through onPhoneChanged, or through onFindAccountClicked, which copies it from the view's
 * input. The answer, together with the configured reset confirmation method, picks what the view
 * does next: a not-exists dialog, SMS confirmation, phone-call confirmation or an error message.
 * The request is handed to runWhileViewAttached.
 */
package com.talnemex.v3.presenter

import com.talnemex.api.ApiAuth
import com.talnemex.api.HttpError
import com.talnemex.lib.R
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.phoneformat.PhoneFormatHelper
import com.talnemex.utils.ConfigManager
import com.talnemex.v3.contract.ResetPasswordLoginContract
import com.talnemex.v3.contract.ResetPasswordLoginScreen
import com.talnemex.utils.AnalyticsTracker
import com.talnemex.v3.interactors.core.SimpleSingleInteractor
import com.talnemex.v3.items.ConfigItem

class ResetPasswordLoginScreenPresenter(private var phoneNumber: String) :
    MvpPresenter<ResetPasswordLoginScreen.View>(), ResetPasswordLoginScreen.Presenter {

    private val phoneHelper = PhoneFormatHelper(applicationContext)

    /**
     * Maps the API response to its isAvailable flag, so the task's success value is a Boolean.
     */
    private val checkUserAvailabilityInteractor =
        SimpleSingleInteractor<Boolean, String> { phone ->
            ApiAuth().checkUserAvailability(phone).map { it.data.isAvailable }.toSingle()
        }

    /**
     * Captured once, when the presenter is built, and used to pick the confirmation channel.
     */
    private val resetConfirmation: ConfigItem.PhoneConfirmation = ConfigManager.getInstance().config.resetConfirmation

    override fun continueWithPhone() {
        // A number that fails the local check never reaches the API and only shows
        // invalid_phone_error.
        if (phoneHelper.isPossiblePhone(phoneNumber)) {
            runWhileViewAttached(
                checkUserAvailabilityInteractor.toTask(phoneNumber, {
                    // Only an HttpError with status 429 or -1 gets a message; any other failure
                    // leaves the view unchanged.
                    if (it is HttpError) {
                        when {
                            it.hasStatus(429) -> view?.showErrorRes(R.string.too_many_tries)
                            it.hasStatus(-1) -> view?.showErrorRes(R.string.no_internet_connection)
                        }
                    }
                }, {
                    // The order of checks matters. Availability wins first, and SMS is preferred
                    // over a call. For example, available=false, bySms()=false and
                    // byPhoneCall()=true starts phone confirmation.
                    when {
                        // A true isAvailable means no account uses this number, so the user is
                        // told it does not exist.
                        it -> view?.showUserNotExistDialog()
                        resetConfirmation.bySms() -> view?.startConfirmationBySms(phoneNumber)
                        resetConfirmation.byPhoneCall() -> view?.startConfirmationByPhone(phoneNumber)
                        else -> view?.showErrorRes(R.string.service_temporarily_unavailable)
                    }
                })
            )
        } else {
            view?.showErrorRes(R.string.invalid_phone_error)
        }
    }

    override fun onPhoneChanged(phone: String) {
        phoneNumber = phone
    }

    /**
     * Restores the kept number into the view. It focuses the find button when the number already
     * looks possible, otherwise it opens the keyboard. super runs after these view updates.
     */
    override fun onViewAttached() {
        view?.showPhone(phoneNumber)
        if (phoneHelper.isPossiblePhone(phoneNumber)) {
            view?.selectFindButton()
        } else {
            view?.showKeyboard()
        }
        super.onViewAttached()
    }

    /** The number typed in the view's input is the one looked up. */
    override fun onFindAccountClicked() {
        (view as? ResetPasswordLoginContract.View)?.let { onPhoneChanged(it.phoneInput.text) }
        continueWithPhone()
    }

    /**
     * Uses the stored number, not the input field's current text, for both the sign-up call and
     * the analytics type.
     */
    override fun onSignUpClicked() {
        (view as? ResetPasswordLoginContract.View)?.openSignUp(phoneNumber, AnalyticsTracker.typeOf(phoneNumber))
    }
}
