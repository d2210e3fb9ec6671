package com.talnemex.androidtv.screens.productDetails

import androidx.fragment.app.FragmentActivity
import com.talnemex.androidtv.guided.GuidedScreenFragment
import com.talnemex.androidtv.guided.GuidedScreenHolder
import com.talnemex.features.products.ProductSource
import com.talnemex.v3.items.PromoCodeItem
import com.talnemex.v3.navigation.RouterImpl

/** The product details screen as a step of the payment flow: the product by its "id", with the promo's prices. */
class ProductDetailsFragment : GuidedScreenFragment<ProductDetailsPresenter, ProductDetailsView>() {
    override fun createPresenter(): ProductDetailsPresenter {
        val promoCode = arguments?.getSerializable("promo_code") as? PromoCodeItem
        // The "id" extra is required; without it the !! throws and the presenter is never created.
        val id = arguments?.getString("id")!!
        return ProductDetailsPresenter(promoCode, true, ProductSource(id, promoCode), id)
    }

    override fun createGuidedView(activity: FragmentActivity, holder: GuidedScreenHolder) =
        ProductDetailsView(RouterImpl(activity), holder, childFragmentManager)
}
