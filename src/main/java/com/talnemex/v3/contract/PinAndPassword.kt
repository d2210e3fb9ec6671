package com.talnemex.v3.contract

/** A screen that asks for a PIN on a pad, or for the account password instead. */
object PinAndPassword {
    interface View {
        /** Shows the pad with [messageRes] as its question. */
        fun askForPin(messageRes: Int)

        fun askForPassword()

        fun showPinError(messageRes: Int)

        fun showPasswordError(messageRes: Int)

        fun showLoading()

        fun hideLoading()

        fun close()
    }

    interface Presenter {
        fun onPinEntered(pin: String)

        fun onPasswordEntered(password: String)

        /** The user forgot the PIN and proves the account with its password. */
        fun onForgotPin()
    }
}
