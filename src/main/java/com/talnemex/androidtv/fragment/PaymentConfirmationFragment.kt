/*
 * Confirmation step before payment: shows the product, plan, price and method from its arguments
 * and offers subscribing or cancelling, which ends the flow.
 */
package com.talnemex.androidtv.fragment

import android.os.Bundle
import com.talnemex.androidtv.guided.GuidedAction
import com.talnemex.leanback.R
import com.talnemex.v3.items.PlanItem
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.PromoCodeItem
import com.talnemex.v3.items.payments.PaymentMethodItem

/** Asks to confirm paying for the "plan" of the "product" by the "method" before the payment starts. */
class PaymentConfirmationFragment : GuidedStepFragment() {
    override fun onStepCreated(args: Bundle) {
        // product, plan and method are required: a missing or wrongly typed extra throws here,
        // while promo_code may be absent.
        val product = args.getSerializable("product") as ProductItem
        val plan = args.getSerializable("plan") as PlanItem
        val method = args.getSerializable("method") as PaymentMethodItem
        val promo = args.getSerializable("promo_code") as? PromoCodeItem
        // listOfNotNull drops missing parts, so a plan named "Monthly" with no primary phase and
        // method "Card" shows "Monthly\nCard".
        holder.setContent(
            title = getString(R.string.confirm_payment),
            subtitle = product.name,
            description = listOfNotNull(plan.name, plan.primaryPhase?.getFormattedPriceByMethod(method.type), method.title)
                .joinToString("\n")
        )
        setActions(listOf(
            GuidedAction.Simple(title = getString(R.string.subscribe), onClick = {
                launchStep {
                    // Inside launchStep, a failure swaps the actions for an error label;
                    // finishFlow is passed as the last argument.
                    purchaseHelper.subscribe(product, plan, promo, false, false, true, method) { finishFlow() }
                }
            }),
            GuidedAction.Simple(title = getString(android.R.string.cancel), onClick = { finishFlow() })
        ))
    }
}
