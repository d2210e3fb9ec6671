package com.talnemex.v3.contract

/** Which account entries the settings screen offers to the current user. */
data class AccountStatuses(
    val isSignedIn: Boolean,
    val showManageAccount: Boolean = false,
    val showSubscriptions: Boolean = false,
    val showPurchases: Boolean = false,
    val showCards: Boolean = false,
    val showSecurity: Boolean = false,
    val showPromoCode: Boolean = false,
    val showChangePassword: Boolean = false,
    val showLogout: Boolean = false
) {
    val subscriptionsAvailable: Boolean get() = showSubscriptions
    val myCardsAvailable: Boolean get() = showCards
    val manageAccountAvailable: Boolean get() = showManageAccount
}

/** The phone's account page reads the same statuses. */
typealias AccountOptions = AccountStatuses
