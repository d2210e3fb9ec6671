package com.talnemex.v3.view

import android.app.Activity
import android.support.v7.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.talnemex.androidtv.mvp.view.PinCodeValidatorView
import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.R
import com.talnemex.v3.contract.PaymentFlow
import com.talnemex.v3.contract.PinCodeValidatorContract
import com.talnemex.v3.items.PaymentAcceptanceRequirement
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.navigation.RouterImpl

class PaymentFlowView(private val activity: Activity, override val router: Router) : MvpView<PaymentFlow.Presenter>(), PaymentFlow.View {
    override val pinCodeValidator: PinCodeValidatorContract

    init {
        // The activity must be a FragmentActivity; any other Activity makes this cast throw.
        val fragmentManager = (activity as FragmentActivity).supportFragmentManager
        pinCodeValidator = PinCodeValidatorView(fragmentManager)
    }

    /**
     * viewContext.activity must be non-null here, or construction throws.
     */
    constructor(viewContext: ViewContext) : this(viewContext.activity!!, RouterImpl(viewContext.activity!!))

    override fun showFullNameRequiredError() {
        AlertDialog.Builder(activity)
                .setMessage(R.string.please_fill_your_full_name)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.go_to_profile) { _, _ -> router.showCurrentProfileEditor() }
                .show()
    }

    override fun showPaymentInProgressError() {
        AlertDialog.Builder(activity)
                .setMessage(R.string.payment_in_progress_error)
                .setPositiveButton(android.R.string.ok, null)
                .show()
    }

    override fun showPaymentWarningDialog(requirement: PaymentAcceptanceRequirement) {
        // With a price, the name becomes the product_name_with_price string built from name and
        // price. Without one, it is the bare product name.
        val name = requirement.immediatePaymentPrice?.let { price ->
            activity.getString(R.string.product_name_with_price, requirement.product.name, price)
        } ?: requirement.product.name
        val subscribeQuestion = activity.getString(R.string.subscribe_question, name)
        // The conflict paragraph appears only for a non-null, non-empty list. For example, ["A",
        // "B"] becomes "A, B".
        val unsubscribeWarning = requirement.productsToUnsubscribe
                ?.takeIf { it.isNotEmpty() }
                ?.let { activity.getString(R.string.plan_conflict_message, it.joinToString(", ")) }
        // Paragraphs are separated by a blank line. With no conflicts, the message is just the
        // question.
        val message = listOf(subscribeQuestion, unsubscribeWarning)
                .filterNotNull().joinToString("\n\n")
        AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.subscribe) { _, _ -> presenter?.onPaymentWarningAccepted() }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
    }
}
