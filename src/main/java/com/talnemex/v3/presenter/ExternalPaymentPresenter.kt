package com.talnemex.v3.presenter

import com.talnemex.mvp.MvpPresenter
import com.talnemex.v3.contract.ExternalPayment
import com.talnemex.v3.items.payments.IndirectPaymentItem

/** Shows the begun payment's plan and its page on the server; the page itself takes the payment. */
class ExternalPaymentPresenter(private val payment: IndirectPaymentItem) : MvpPresenter<ExternalPayment.View>(), ExternalPayment.Presenter {
    override fun onViewAttached() {
        super.onViewAttached()
        viewContract?.showPayment(payment)
    }
}
