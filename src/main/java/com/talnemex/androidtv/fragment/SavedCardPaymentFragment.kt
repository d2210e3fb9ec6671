package com.talnemex.androidtv.fragment

import com.talnemex.leanback.R
import com.talnemex.v3.items.payments.ExistingCardPaymentMethodItem
import com.talnemex.v3.items.payments.PaymentMethodItem

/** Pays for the "plan" of the "product" with one of the user's saved cards. */
class SavedCardPaymentFragment : PaymentMethodsFragment() {
    override fun filter(methods: List<PaymentMethodItem>) = methods.filterIsInstance<ExistingCardPaymentMethodItem>()

    override val emptyText: Int = R.string.no_saved_cards
}
