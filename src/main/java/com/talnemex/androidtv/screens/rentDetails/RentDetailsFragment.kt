package com.talnemex.androidtv.screens.rentDetails

import androidx.fragment.app.FragmentActivity
import com.talnemex.androidtv.guided.GuidedScreenFragment
import com.talnemex.androidtv.guided.GuidedScreenHolder
import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.navigation.RouterImpl

/**
 * Renting or buying the content "item": the plans of the "type" (or of the given rent "plan", then
 * already selected), then the ways to pay for the chosen one.
 */
class RentDetailsFragment : GuidedScreenFragment<RentDetailsPresenter, RentDetailsView>() {
    override fun createPresenter(): RentDetailsPresenter {
        val item = arguments?.getSerializable("item") as ContentToPurchase
        val plan = arguments?.getSerializable("plan") as? PaymentPlan.RentPlan
        val type = plan?.type ?: arguments?.getSerializable("type") as PaymentPlan.RentPlan.Type
        return RentDetailsPresenter(item, type).apply { plan?.let { onPlanSelected(it) } }
    }

    override fun createGuidedView(activity: FragmentActivity, holder: GuidedScreenHolder) =
        RentDetailsView(holder, RouterImpl(activity), childFragmentManager)
}
