package com.talnemex.v3.activity

import com.talnemex.smartphone.R
import com.talnemex.v3.contract.CashPayment
import com.talnemex.v3.items.payments.IndirectPaymentItem
import com.talnemex.v3.presenter.CashPaymentPresenter
import com.talnemex.v3.view.CashPaymentView

class CashPaymentActivity : MvpActivity<CashPaymentPresenter, CashPayment.View>() {
    /**
     * The launching intent must carry an IndirectPaymentItem under "item" (as the router passes it); a missing or
     * other-typed extra fails this cast.
     */
    override fun createMvpPresenter() = CashPaymentPresenter(intent.getSerializableExtra("item") as IndirectPaymentItem)

    override fun createMvpView(): CashPayment.View {
        // The layout is set first so the findViewById lookups below can resolve.
        setContentView(R.layout.activity_cash_payment)
        return CashPaymentView(findViewById(R.id.webView),
                findViewById(R.id.progress),
                findViewById(R.id.noInternetView),
                { setTitle(it) })
    }
}
