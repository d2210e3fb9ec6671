/*
 * Holds the answers of account, invoice, saved-card and in-app purchase calls; every property has
 * a default, so each class can be built without arguments.
 */
package com.talnemex.data.subscriptions

/** GET/PATCH /v1/account */
class AccountData(
    val id: String = "",
    val username: String? = null,
    val email: String? = null,
    val country: String? = null,
    val postcode: String? = null,
    val address: String? = null,
    val city: String? = null,
    val parentalControl: Boolean = false,
    val securityPinEnabled: Boolean = false
)

/** POST /v1/payments/invoices.json */
class InvoiceData(val id: String = "", val planId: String? = null, val promoCodeId: String? = null, val status: String? = null)

/** A saved card (GET /v1/payments/payment_methods.json). */
class PaymentMethodData(val id: String = "", val type: String? = null, val title: String? = null,
                        val last4: String? = null, val brand: String? = null)

/** POST /v1/payments/android_purchases.json and its status. */
class InAppValidationData(val id: String = "", val status: String? = null) {
    /**
     * Matches the exact string "pending"; a null or any other status counts as not pending.
     */
    val isPending: Boolean get() = status == "pending"
}
