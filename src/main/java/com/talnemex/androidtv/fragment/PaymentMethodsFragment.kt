/*
 * Builds a payment step for one plan. onStepCreated reads the product, plan and optional promo
 * code from the arguments and shows their names and price. Inside launchStep it loads the plan's
 * details, narrows the methods with filter, and turns each one into an item priced for that
 * method. Subclasses change only filter and emptyText. A click subscribes through purchaseHelper
 * and finishes the flow in its callback.
 */
package com.talnemex.androidtv.fragment

import android.os.Bundle
import com.talnemex.androidtv.guided.GuidedAction
import com.talnemex.androidtv.screens.productDetails.name
import com.talnemex.features.products.GetPlanDetails
import com.talnemex.leanback.R
import com.talnemex.v3.items.PlanItem
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.PromoCodeItem
import com.talnemex.v3.items.payments.PaymentMethodItem

/** The ways to pay for the "plan" of the "product"; choosing one starts the payment. */
open class PaymentMethodsFragment : GuidedStepFragment() {

    /** Which of the plan's methods this step offers. */
    protected open fun filter(methods: List<PaymentMethodItem>): List<PaymentMethodItem> = methods

    /**
     * String resource shown as the one label when filter leaves no methods; subclasses override it
     * with a message that fits their filter.
     */
    protected open val emptyText: Int = R.string.no_products

    override fun onStepCreated(args: Bundle) {
        val product = args.getSerializable("product") as ProductItem
        val plan = args.getSerializable("plan") as PlanItem
        // The safe cast leaves a missing promo code null, while the two casts above throw when
        // product or plan is absent.
        val promo = args.getSerializable("promo_code") as? PromoCodeItem
        holder.setContent(title = product.name, subtitle = plan.name, description = plan.formattedPrice)
        launchStep {
            // Methods are filtered before mapping, so the empty check below sees only the methods
            // this step offers.
            val methods = filter(GetPlanDetails.load(plan).paymentMethods)
            val items = methods.map { method ->
                GuidedAction.Item(method, method.name(resources), plan.primaryPhase?.getFormattedPriceByMethod(method.type), onClick = {
                    launchStep {
                        // The plan is already chosen, so the details count as shown.
                        purchaseHelper.subscribe(product, plan, promo, false, false, true, it) { finishFlow() }
                    }
                })
            }
            // The header always comes first. With zero methods, the step shows the header and one
            // label in place of the items.
            setActions(listOf(GuidedAction.Header(getString(R.string.payment_options))) +
                    items.ifEmpty { listOf(GuidedAction.Label(getString(emptyText))) })
        }
    }
}
