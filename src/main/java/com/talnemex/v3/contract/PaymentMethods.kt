package com.talnemex.v3.contract

import com.talnemex.v3.items.ScreenState
import com.talnemex.v3.items.payments.PaymentMethodItem
import com.talnemex.v3.items.payments.PaymentMethodsContent
import com.talnemex.v3.navigation.Router

/** The choice of how to pay for a plan, with the plan's payment status. */
object PaymentMethods {
    interface View {
        val router: Router

        val paymentFlow: PaymentFlow.View?

        fun showState(state: ScreenState<PaymentMethodsContent>)
    }

    interface Presenter {
        fun startPaymentFlow(method: PaymentMethodItem)
    }
}
