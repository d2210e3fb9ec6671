package com.talnemex.v3.items

/** The next step of a payment flow, as the payment flow interactor finds it. */
enum class ProductPaymentStatus {
    NEED_AUTH,
    NEED_FILL_PROFILE,
    PIN_CHECK_REQUIRED,
    NEED_SHOW_DETAILS,
    PAYMENT_ALREADY_IN_PROGRESS,
    SUCCESS,
    NEED_SHOW_INDIRECT_PAYMENT,
    ACCEPTANCE_REQUIRED,
    NEED_SHOW_METHODS
}
