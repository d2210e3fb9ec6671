package com.talnemex.v3.items

/** The account details a user submits on the manage account screen. */
data class ManageAccountItem(
    val email: String,
    val postcode: String,
    val address: String,
    val country: String,
    val city: String
)
