package com.talnemex.v3.contract

/** Changing the account password: the old one and a new one. */
object ChangePassword {
    interface View {
        fun showProgress()

        fun hideProgress()

        fun showOldPasswordError(messageRes: Int?)

        fun showNewPasswordError(messageRes: Int?)

        fun showPasswordChanged()
    }

    interface Presenter {
        fun changePassword(oldPassword: String, newPassword: String)
    }
}
