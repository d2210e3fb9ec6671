package com.talnemex.v3.items

/**
 * All fields default to empty strings, allowing partial account data.
 */
data class AccountInfo(
        val email: String = "",
        val country: String = "",
        val postcode: String = "",
        val address: String = "",
        val city: String = ""
)
