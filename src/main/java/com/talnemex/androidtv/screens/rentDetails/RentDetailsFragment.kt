package com.talnemex.androidtv.screens.rentDetails

import android.os.Bundle
import com.talnemex.androidtv.fragment.GuidedStepFragment
import com.talnemex.androidtv.guided.GuidedAction
import com.talnemex.features.products.GetPlanDetails
import com.talnemex.leanback.R
import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.PlanItem

/**
 * Renting or buying the content "item" by its rent "plan": the ways to pay for it; choosing one
 * starts the payment. Without a plan (only a "type") there is nothing to pay for here.
 */
class RentDetailsFragment : GuidedStepFragment() {
    override fun onStepCreated(args: Bundle) {
        val item = args.getSerializable("item") as ContentToPurchase
        val plan = args.getSerializable("plan") as? PaymentPlan.RentPlan
        val type = plan?.type ?: args.getSerializable("type") as? PaymentPlan.RentPlan.Type
        holder.setContent(
            title = item.title,
            subtitle = getString(if (type == PaymentPlan.RentPlan.Type.EST) R.string.buy else R.string.rent),
            description = plan?.name
        )
        if (plan == null) {
            setActions(listOf(GuidedAction.Label(getString(R.string.no_products))))
            return
        }
        launchStep {
            val methods = GetPlanDetails.load(PlanItem(plan.name, plan.id, null, null, null, null, null)).paymentMethods
            setActions(listOf(GuidedAction.Header(getString(R.string.payment_options))) + methods.map { method ->
                GuidedAction.Item(method, method.title ?: method.type, onClick = {
                    launchStep {
                        purchaseHelper.purchaseRent(item, plan, false, false, true, it) { finishFlow() }
                    }
                })
            })
        }
    }
}
