package com.talnemex.v3.contract

/** Setting the account's first PIN: typed, then typed again. */
object CreatePinCode {
    interface View {
        fun askForPin()

        fun askForRepeat()

        fun showMismatch()

        fun showError(messageRes: Int)

        fun showLoading()

        fun close()
    }

    interface Presenter {
        fun onPinEntered(pin: String)
    }
}
