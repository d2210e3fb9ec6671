package com.talnemex.v3.contract

import com.talnemex.v3.navigation.Router

object PaymentFlow {
    interface Presenter {
        fun onPaymentWarningAccepted()
    }

    interface View {
        val router: Router

        fun showFullNameRequiredError()
        fun showPaymentInProgressError()
    }
}
