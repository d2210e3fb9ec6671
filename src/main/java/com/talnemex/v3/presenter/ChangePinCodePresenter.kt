/*
 * Walks the user through a PIN change as a small state machine held in oldPin, password and
 * newPin. Proof comes first, either the old PIN or the password, then the new PIN twice. A
 * matching repeat sends the request, and a refused request resets everything. onViewAttached asks
 * again the question the state has reached, so a view that is attached again resumes where it left
 * off.
 */
package com.talnemex.v3.presenter

import com.talnemex.api.ApiUser
import com.talnemex.lib.R

/**
 * Changes the PIN (PUT /v1/account/security_pin): the current PIN, or with [startWithPassword] the
 * password, then the new PIN twice.
 */
class ChangePinCodePresenter(startWithPassword: Boolean) : PinAndPasswordPresenter() {

    /**
     * The proof given; proved turns true once either this or password is set, and both are sent to
     * the request as they stand.
     */
    private var oldPin: String? = null
    private var password: String? = null
    private var newPin: String? = null

    init {
        usePassword = startWithPassword
    }

    private val proved get() = oldPin != null || password != null

    override fun onViewAttached() {
        super.onViewAttached()
        when {
            // The new PIN's first entry decides whether to ask for it fresh or ask for the repeat.
            proved -> withView { askForPin(if (newPin == null) R.string.enter_new_pin_code else R.string.repeat_pin_code) }
            usePassword -> withView { askForPassword() }
            else -> showStart()
        }
    }

    override fun showStart() {
        oldPin = null
        password = null
        newPin = null
        withView { askForPin(R.string.enter_pin_code) }
    }

    override fun onPinEntered(pin: String) {
        val first = newPin
        when {
            !proved -> {
                oldPin = pin
                withView { askForPin(R.string.enter_new_pin_code) }
            }
            first == null -> {
                newPin = pin
                withView { askForPin(R.string.repeat_pin_code) }
            }
            // A mismatch drops only the first new-PIN entry and keeps the proof, so the user isn't
            // asked for the old PIN or the password again.
            first != pin -> {
                newPin = null
                withView {
                    askForPin(R.string.enter_new_pin_code)
                    showPinError(R.string.pin_codes_do_not_match)
                }
            }
            else -> runRequest(ApiUser().changePinCode(oldPin, password, pin).toCompletable()) { withView { close() } }
        }
    }

    override fun onPasswordEntered(password: String) {
        // Entering the password counts as proof, so the next PIN entered is taken as the new one.
        this.password = password
        usePassword = false
        withView { askForPin(R.string.enter_new_pin_code) }
    }

    /** A refused PIN or password starts over from the first question. */
    override fun onRequestFailed(messageRes: Int) {
        // Read before the reset. For example, a change started with the password and refused by
        // the server asks for the password again and shows the server's message.
        val byPassword = password != null
        oldPin = null
        password = null
        newPin = null
        usePassword = byPassword
        withView {
            if (byPassword) {
                askForPassword()
                showPasswordError(messageRes)
            } else {
                askForPin(R.string.enter_pin_code)
                showPinError(messageRes)
            }
        }
    }
}
