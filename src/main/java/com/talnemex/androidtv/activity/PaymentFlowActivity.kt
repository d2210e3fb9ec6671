/*
 * Hosts the steps of the payment flow as fragments, one per intent action, and gives each step the
 * extras of the intent that asked for it. A new intent replaces the activity's intent before the
 * base class handles it, so the step built next sees that intent's extras. Closing the card
 * payment starts the result step with the payment's product and then ends the flow.
 */
package com.talnemex.androidtv.activity

import android.content.Intent
import androidx.fragment.app.Fragment
import com.talnemex.androidtv.core.FragmentsFlowActivity
import com.talnemex.androidtv.fragment.NewCardPaymentFragment
import com.talnemex.androidtv.fragment.PaymentConfirmationFragment
import com.talnemex.androidtv.fragment.PaymentMethodsFragment
import com.talnemex.androidtv.fragment.PaymentResultFragment
import com.talnemex.androidtv.fragment.PromoCodeFragment
import com.talnemex.androidtv.fragment.SavedCardPaymentFragment
import com.talnemex.androidtv.screens.contentPurchaseOptions.ContentPurchaseOptionsFragment
import com.talnemex.androidtv.screens.productDetails.ProductDetailsFragment
import com.talnemex.androidtv.screens.productSelection.ProductSelectionFragment
import com.talnemex.androidtv.screens.productSelection.ProductSelectionListFragment
import com.talnemex.androidtv.screens.rentDetails.RentDetailsFragment
import com.talnemex.androidtv.screens.seasonsPurchases.SeasonsPurchasesFragment
import com.talnemex.app.IntentActions
import com.talnemex.app.navigation.CloseCallback
import com.talnemex.v3.items.payments.IndirectPaymentItem

class PaymentFlowActivity : FragmentsFlowActivity(), CloseCallback {
    override fun createFragment(action: String?): Fragment? {
        // Each step reads the extras of the intent that opened it.
        val args = intent?.extras
        return when (action) {
            IntentActions.ACTION_PAYMENT_METHODS -> PaymentMethodsFragment()
            IntentActions.ACTION_NEW_CARD_PAYMENT -> NewCardPaymentFragment()
            IntentActions.ACTION_SAVED_CARD_PAYMENT -> SavedCardPaymentFragment()
            IntentActions.ACTION_PRODUCT_SELECTION -> ProductSelectionFragment()
            IntentActions.ACTION_PRODUCT_DETAILS -> ProductDetailsFragment()
            IntentActions.ACTION_PRODUCT_SELECTION_LIST -> ProductSelectionListFragment()
            IntentActions.ACTION_PAYMENT_CONFIRMATION -> PaymentConfirmationFragment()
            IntentActions.ACTION_PAYMENT_RESULT -> PaymentResultFragment()
            IntentActions.ACTION_CONTENT_PURCHASE_OPTIONS -> ContentPurchaseOptionsFragment()
            IntentActions.ACTION_RENT_DETAILS -> RentDetailsFragment()
            IntentActions.ACTION_SEASONS_PURCHASES -> SeasonsPurchasesFragment()
            IntentActions.ACTION_PROMO_CODE -> PromoCodeFragment()
            else -> null
        }?.apply { arguments = args }
    }

    /** The card payment's page is left: the flow ends on the payment's result. */
    override fun close() {
        // The opening intent must carry an IndirectPaymentItem as item, or this cast throws.
        val payment = intent.getSerializableExtra("item") as IndirectPaymentItem
        // The result step gets only the product extra, not the other extras of this intent.
        startActivity(Intent(this, PaymentFlowActivity::class.java).setAction(IntentActions.ACTION_PAYMENT_RESULT).putExtra("product", payment.product))
        // The result step is started before the flow is finished.
        finishFlow()
    }

    override fun onNewIntent(intent: Intent?) {
        // The new step is created from this intent, so it becomes the activity's intent first.
        intent?.let { setIntent(it) }
        super.onNewIntent(intent)
    }
}
