package com.talnemex.v3.contract

/** The phone's account page: the entries the account's status allows, and sign out. */
object Account {
    interface View {
        fun close()

        fun showLoading()

        fun showOptions(options: AccountOptions)
    }

    interface Presenter {
        fun openCardsList()

        fun openManageAccountScreen()

        fun openChangePasswordScreen()

        fun openSecurity()

        fun openPromoCode()

        fun signOut()
    }
}
