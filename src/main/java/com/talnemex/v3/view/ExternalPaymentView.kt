/*
 * Fills plan name, price and billing-period labels from an indirect payment item, then loads that
 * payment's URL into the web view.
 */
package com.talnemex.v3.view

import android.widget.TextView
import com.talnemex.lib.R
import com.talnemex.mvp.MvpView
import com.talnemex.v3.contract.ExternalPayment
import com.talnemex.v3.items.payments.IndirectPaymentItem
import com.talnemex.widgets.ExtendedWebView

class ExternalPaymentView(
    val webView: ExtendedWebView,
    val planNameView: TextView,
    val planPriceView: TextView,
    val subscriptionPeriodView: TextView
) : MvpView<ExternalPayment.Presenter>(), ExternalPayment.View {
    override fun showPayment(payment: IndirectPaymentItem) {
        planNameView.text = payment.plan.name
        val primaryPhase = payment.plan.primaryPhase
        // The shown price depends on the payment method type; with no primary phase the label gets
        // null text.
        planPriceView.text = primaryPhase?.getFormattedPriceByMethod(payment.method.type)
        // A formatted duration is inserted into the period template, and a missing phase or
        // duration falls back to the generic subscription string.
        subscriptionPeriodView.text = primaryPhase?.duration?.formattedAlwaysKeepNumber
            ?.let { resources.getString(R.string.subscription_period, it) }
            ?: resources.getString(R.string.subscription)

        webView.setUrl(payment.url)
    }
}
