package com.talnemex.androidtv.screens.seasonsPurchases

import android.os.Bundle
import com.talnemex.androidtv.fragment.GuidedStepFragment
import com.talnemex.androidtv.guided.GuidedAction
import com.talnemex.leanback.R
import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.items.PaymentPlan

/** The "seasons" of the series "item" that can be bought one by one; choosing one opens its options. */
class SeasonsPurchasesFragment : GuidedStepFragment() {
    override fun onStepCreated(args: Bundle) {
        val item = args.getSerializable("item") as ContentToPurchase
        @Suppress("UNCHECKED_CAST")
        val seasons = args.getSerializable("seasons") as? List<ContentToPurchase.Season> ?: emptyList()
        holder.setContent(title = item.title, description = getString(R.string.seasons))
        setActions(seasons.map { season ->
            GuidedAction.Simple(title = season.title, onClick = {
                router.showRentsByContent(season, PaymentPlan.RentPlan.Type.EST)
            })
        }.ifEmpty { listOf(GuidedAction.Label(getString(R.string.no_products))) })
    }
}
