/*
 * Holds account contact and address details as non-null strings, and fromData converts the
 * data-layer account record.
 */
package com.talnemex.v3.items

/**
 * Every field defaults to empty, so AccountInfo() gives a blank value.
 */
data class AccountInfo(
        val email: String = "",
        val country: String = "",
        val postcode: String = "",
        val address: String = "",
        val city: String = ""
) {
    companion object {
        /** Absent fields of the account become empty strings. */
        fun fromData(data: com.talnemex.data.subscriptions.AccountData) = AccountInfo(
                email = data.email ?: "",
                country = data.country ?: "",
                postcode = data.postcode ?: "",
                address = data.address ?: "",
                city = data.city ?: ""
        )
    }
}
