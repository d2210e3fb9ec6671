/*
 * Asks for either the PIN or the password according to the inherited usePassword flag. It sends
 * whichever the user entered as the only proof, passes the request to the parent's runRequest, and
 * closes the view on success.
 */
package com.talnemex.v3.presenter

import com.talnemex.api.ApiUser
import com.talnemex.lib.R

/** Removes the PIN (DELETE /v1/account/security_pin), proved by the PIN or by the password. */
class DropPinCodePresenter : PinAndPasswordPresenter() {

    override fun onViewAttached() {
        super.onViewAttached()
        if (usePassword) withView { askForPassword() } else showStart()
    }

    override fun showStart() {
        withView { askForPin(R.string.enter_pin_code) }
    }

    override fun onPinEntered(pin: String) {
        runRequest(ApiUser().dropPinCode(pin, null).toCompletable()) { withView { close() } }
    }

    override fun onPasswordEntered(password: String) {
        runRequest(ApiUser().dropPinCode(null, password).toCompletable()) { withView { close() } }
    }
}
