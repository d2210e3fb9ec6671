package com.talnemex.androidtv.screens.contentPurchaseOptions

import android.os.Bundle
import com.talnemex.androidtv.fragment.GuidedStepFragment
import com.talnemex.androidtv.guided.GuidedAction
import com.talnemex.leanback.R
import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.items.PaymentPlan

/** How the content "item" can be had: by a subscription, rented, or bought. */
class ContentPurchaseOptionsFragment : GuidedStepFragment() {
    override fun onStepCreated(args: Bundle) {
        val item = args.getSerializable("item") as ContentToPurchase
        holder.setContent(title = item.title, description = getString(R.string.choose_purchase_option))
        setActions(listOf(
            GuidedAction.Simple(title = getString(R.string.by_subscription), onClick = { router.showProductsByContent(item) }),
            GuidedAction.Simple(title = getString(R.string.rent), onClick = {
                router.showRentsByContent(item, PaymentPlan.RentPlan.Type.TVOD)
            }),
            GuidedAction.Simple(title = getString(R.string.buy), onClick = {
                router.showRentsByContent(item, PaymentPlan.RentPlan.Type.EST)
            })
        ))
    }
}
