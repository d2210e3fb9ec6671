package com.talnemex.v3.contract

import com.talnemex.v3.items.PaymentAcceptanceRequirement
import com.talnemex.v3.navigation.Router

object PaymentFlow {
    interface Presenter {
        fun onPaymentWarningAccepted()
    }

    interface View {
        val router: Router

        fun showFullNameRequiredError()
        fun showPaymentInProgressError()

        /** Asks the user to accept what paying involves: the price charged at once and the subscriptions it replaces. */
        fun showPaymentWarningDialog(requirement: PaymentAcceptanceRequirement)

        /** The PIN dialog the flow asks the PIN with. */
        val pinCodeValidator: PinCodeValidatorContract?
    }
}
