package com.talnemex.androidtv.screens.contentPurchaseOptions

import androidx.fragment.app.FragmentActivity
import com.talnemex.androidtv.guided.GuidedScreenFragment
import com.talnemex.androidtv.guided.GuidedScreenHolder
import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.items.PurchaseOptions
import com.talnemex.v3.navigation.RouterImpl

/** How the content "item" can be had, by its purchase "options": by a subscription, rented, bought, or by seasons. */
class ContentPurchaseOptionsFragment :
    GuidedScreenFragment<ContentPurchaseOptionsPresenter, ContentPurchaseOptionsView>() {
    override fun createPresenter(): ContentPurchaseOptionsPresenter {
        val item = arguments?.getSerializable("item") as ContentToPurchase
        // Without options nothing is offered and the screen shows its empty state.
        val options = arguments?.getSerializable("options") as? PurchaseOptions ?: PurchaseOptions(emptyList())
        return ContentPurchaseOptionsPresenter(item, options)
    }

    override fun createGuidedView(activity: FragmentActivity, holder: GuidedScreenHolder) =
        ContentPurchaseOptionsView(RouterImpl(activity), holder)
}
