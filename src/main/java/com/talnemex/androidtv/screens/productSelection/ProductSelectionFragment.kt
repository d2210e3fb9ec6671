package com.talnemex.androidtv.screens.productSelection

import androidx.fragment.app.FragmentActivity
import com.talnemex.androidtv.guided.GuidedScreenFragment
import com.talnemex.androidtv.guided.GuidedScreenHolder
import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.navigation.RouterImpl

/** The products that give access to the content "item" (without one, the default products); choosing one opens its details. */
class ProductSelectionFragment : GuidedScreenFragment<ProductSelectionPresenter, ProductSelectionView>() {
    override fun createPresenter(): ProductSelectionPresenter =
        (arguments?.getSerializable("item") as? ContentToPurchase)
            ?.let { ProductSelectionPresenter.createForContent(it) }
            ?: ProductSelectionPresenter.createDefault()

    override fun createGuidedView(activity: FragmentActivity, holder: GuidedScreenHolder) =
        ProductSelectionView(childFragmentManager, holder, RouterImpl(activity))
}
