package com.talnemex.v3.items

/** A PIN change: the current PIN or the account password proves the user, newPin replaces the PIN. */
data class ChangePinParams(
        val oldPin: String?,
        val password: String?,
        val newPin: String
)
