/*
 * Builds the season purchases screen from its arguments and hands the presenter and the guided
 * view to the shared fragment base. The series argument is required, while the season list falls
 * back to empty.
 */
package com.talnemex.androidtv.screens.seasonsPurchases

import androidx.fragment.app.FragmentActivity
import com.talnemex.androidtv.guided.GuidedScreenFragment
import com.talnemex.androidtv.guided.GuidedScreenHolder
import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.navigation.RouterImpl

/** The "seasons" of the series "item" that can be had one by one: by subscription, rented or bought. */
class SeasonsPurchasesFragment : GuidedScreenFragment<SeasonsPurchasesPresenter, SeasonsPurchasesView>() {
    override fun createPresenter(): SeasonsPurchasesPresenter {
        // There is no fallback for "item": if the argument is missing, the cast of null throws and
        // no presenter is made.
        val item = arguments?.getSerializable("item") as ContentToPurchase
        // The cast to a list of seasons is unchecked, so the elements' type is not verified here.
        // A missing or non-list "seasons" argument becomes an empty list.
        @Suppress("UNCHECKED_CAST")
        val seasons = arguments?.getSerializable("seasons") as? List<ContentToPurchase.Season> ?: emptyList()
        return SeasonsPurchasesPresenter(item, seasons)
    }

    override fun createGuidedView(activity: FragmentActivity, holder: GuidedScreenHolder) =
        SeasonsPurchasesView(holder, RouterImpl(activity))
}
