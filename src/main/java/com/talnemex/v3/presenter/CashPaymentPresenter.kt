package com.talnemex.v3.presenter

import com.talnemex.mvp.MvpPresenter
import com.talnemex.v3.contract.CashPayment
import com.talnemex.v3.items.payments.IndirectPaymentItem

/** Shows the cash payment's page for the plan; the payment stays open until the server marks it paid. */
class CashPaymentPresenter(private val payment: IndirectPaymentItem) : MvpPresenter<CashPayment.View>(), CashPayment.Presenter {
    override fun onViewAttached() {
        super.onViewAttached()
        viewContract?.run {
            showTitle(payment.plan.name)
            if (payment.url.isEmpty()) showNoPage() else showPage(payment.url)
        }
    }
}
