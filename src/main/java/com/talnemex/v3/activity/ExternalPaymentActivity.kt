/*
 * Shows the external payment screen for one IndirectPaymentItem. onCreate titles the action bar,
 * the presenter is built from the intent's "item" extra, and the view gets the web view plus the
 * plan name, price and subscription period views.
 */
package com.talnemex.v3.activity

import android.os.Bundle
import com.talnemex.smartphone.R
import com.talnemex.v3.contract.ExternalPayment
import com.talnemex.v3.items.payments.IndirectPaymentItem
import com.talnemex.v3.presenter.ExternalPaymentPresenter
import com.talnemex.v3.view.ExternalPaymentView

class ExternalPaymentActivity : MvpActivity<ExternalPaymentPresenter, ExternalPayment.View>() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // supportActionBar is null when the theme has no action bar, and the title is then
        // skipped.
        supportActionBar?.setTitle(R.string.payment_external)
    }

    /**
     * The "item" extra (the router's) must hold an IndirectPaymentItem; otherwise this cast fails.
     */
    override fun createMvpPresenter() = ExternalPaymentPresenter(intent.getSerializableExtra("item") as IndirectPaymentItem)

    override fun createMvpView(): ExternalPayment.View {
        // The layout must be inflated before the lookups below, or findViewById would find none of
        // these views.
        setContentView(R.layout.activity_external_payment)
        return ExternalPaymentView(
                findViewById(R.id.webView),
                findViewById(R.id.planName),
                findViewById(R.id.planPrice),
                findViewById(R.id.subscriptionPeriod)
        )
    }
}
