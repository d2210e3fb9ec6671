package com.talnemex.v3.contract

/** What the new-password presenter tells its view. */
interface ResetPasswordEnterNewView {
    fun showError(id: Int)

    /** The password is set; the user signs in with [phone]. */
    fun onPasswordChanged(phone: String)
}

/** The new-password presenter as its screen reaches it. */
interface ResetPasswordEnterNewScreen : ResetPasswordEnterNewContract.Presenter {
    fun setNewPassword()

    fun onPasswordEntered(password: String)

    override fun onPasswordSubmitted(password: String) {
        onPasswordEntered(password)
        setNewPassword()
    }

    override fun onDoneClicked() = setNewPassword()
}

object ResetPasswordEnterNewContract {
    interface View : ResetPasswordEnterNewView {
        fun showInputError(id: Int)

        fun onPhoneSelected(phone: String)

        override fun showError(id: Int) = showInputError(id)

        override fun onPasswordChanged(phone: String) = onPhoneSelected(phone)
    }

    interface Presenter {
        fun onPasswordSubmitted(password: String)

        fun onDoneClicked()
    }
}
