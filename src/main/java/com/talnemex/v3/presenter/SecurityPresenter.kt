/*
 * Backs a security settings screen for PIN, fingerprint and parental control. On every attach it
 * loads a Loadable<PinStatus> through ItemInteractor, caches it and shows it. Each action first
 * checks the cached status value and does nothing if it is missing or its condition fails; allowed
 * actions navigate to a page or run an interactor. Parental control changes go through a child PIN
 * validator presenter.
 */
package com.talnemex.v3.presenter

import com.talnemex.app.Page
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toSimpleTask
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.contract.Security
import com.talnemex.v3.contract.SecurityActions
import com.talnemex.v3.contract.SecurityPresenter2
import com.talnemex.v3.contract.SecurityView
import com.talnemex.v3.interactors.items.ItemInteractor
import com.talnemex.v3.interactors.security.FingerprintInteractor
import com.talnemex.v3.interactors.security.PinInteractor
import com.talnemex.v3.interactors.security.PinStatusLoader
import com.talnemex.v3.items.Loadable
import com.talnemex.v3.items.PinStatus
import com.talnemex.utils.Navigator

class SecurityPresenter : MvpPresenter<SecurityView>(), SecurityActions, SecurityPresenter2, Security.Presenter {

    private val pinValidator = PinCodeValidatorPresenter().also {
        // Binds the child presenter to the view's pinCodeValidator part.
        bindChild(it) { pinCodeValidator }
    }

    private val pinInteractor = PinInteractor()
    private val fingerprintInteractor = FingerprintInteractor()
    private val pinListInteractor = ItemInteractor(PinStatusLoader())

    /**
     * Null until the first load; on re-attach the cached value is shown at once while the fresh
     * load runs.
     */
    private var pinStatus: Loadable<PinStatus>? = null

    override fun onViewAttached() {
        super.onViewAttached()
        pinStatus?.let { viewContract?.showStatus(it) }
        pinListInteractor.toTask {
            pinStatus = it
            viewContract?.showStatus(it)
        }.runTask()
    }

    override fun enableParentalControl() {
        toggleParentalControl(true)
    }

    override fun disableParentalControl() {
        toggleParentalControl(false)
    }

    override fun changePin() {
        // A null status, a null value or an unmet condition makes any of these actions a no-op;
        // here the PIN must already be set.
        pinStatus?.value?.takeIf { it.isPinSet }?.let {
            Navigator.navigate(Page.CHANGE_PIN)
        }
    }

    override fun enableFingerprint() {
        pinStatus?.value?.takeIf { it.isFingerprintAvailable }?.let {
            Navigator.navigate(Page.ENABLE_FINGERPRINT)
        }
    }

    override fun disableFingerprint() {
        pinStatus?.value?.takeIf { it.isFingerprintAvailable }?.let {
            // Fingerprint is turned off by running the interactor directly, with no navigation and
            // no PIN check.
            fingerprintInteractor.toSimpleTask().runTask()
        }
    }

    override fun createPin() {
        // Offered only when no PIN exists, the reverse of the change and drop checks.
        pinStatus?.value?.takeIf { !it.isPinSet }?.let {
            Navigator.navigate(Page.CREATE_PIN)
        }
    }

    override fun dropPin() {
        pinStatus?.value?.takeIf { it.isPinSet }?.let {
            Navigator.navigate(Page.DROP_PIN)
        }
    }

    private fun toggleParentalControl(enable: Boolean) {
        // Skips a request for the current state, for example enable=true while parental control is
        // already on. The third argument re-shows the cached status, which is not reloaded here,
        // and the fourth does nothing.
        pinStatus?.value?.takeIf { it.isParentalControlEnabled != enable }?.let {
            pinValidator.validateAndRun(pinInteractor, enable, {
                pinStatus?.let { viewContract?.showStatus(it) }
            }, {})
        }
    }
}
