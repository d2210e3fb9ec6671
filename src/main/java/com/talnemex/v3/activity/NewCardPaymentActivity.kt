/*
 * Runs the new-card payment screen for one IndirectPaymentItem. onCreate titles the action bar,
 * and the presenter is built from the intent's "item" extra. The view receives the web view, plan,
 * charge and trial details, and the error, loading, completion and overlay layouts, plus a
 * callback that closes the activity.
 */
package com.talnemex.v3.activity

import android.os.Bundle
import com.talnemex.smartphone.R
import com.talnemex.v3.contract.NewCardPayment
import com.talnemex.v3.items.payments.IndirectPaymentItem
import com.talnemex.v3.presenter.NewCardPaymentPresenter
import com.talnemex.v3.view.NewCardPaymentView

class NewCardPaymentActivity : MvpActivity<NewCardPaymentPresenter, NewCardPayment.View>() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setTitle(R.string.new_card_payment)
    }

    /**
     * The intent must carry an IndirectPaymentItem under "item" (as the router passes it); a missing or mismatched extra
     * fails the cast.
     */
    override fun createMvpPresenter() = NewCardPaymentPresenter(intent.getSerializableExtra("item") as IndirectPaymentItem)

    override fun createMvpView(): NewCardPayment.View {
        // Inflating comes first because each findViewById below searches this layout; the fourteen
        // views are passed in the order the view's constructor takes them.
        setContentView(R.layout.activity_new_card_payment)
        return NewCardPaymentView(
                findViewById(R.id.webView), findViewById(R.id.planName), findViewById(R.id.planPrice),
                findViewById(R.id.subscriptionPeriod), findViewById(R.id.errorLayout), findViewById(R.id.retryButton),
                findViewById(R.id.noInternetStub), findViewById(R.id.completeLayout), findViewById(R.id.chargeDetails),
                findViewById(R.id.trialDetails), findViewById(R.id.mainLayout), findViewById(R.id.loadingMessage),
                findViewById(R.id.loadingLayout), findViewById(R.id.overlay),
                {
                    // The check skips finish when the activity is already finishing, so repeated
                    // calls of this callback do nothing more.
                    if (!isFinishing) {
                        finish()
                    }
                }
        )
    }
}
