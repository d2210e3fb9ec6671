/*
 * Builds the product details screen from its launch extras: the presenter gets a product source
 * made from either a featured product or a product id. Back presses go to the presenter first, so
 * it can clear a selection before the screen closes.
 */
package com.talnemex.androidtv.screens.productDetails

import com.talnemex.androidtv.guided.GuidedScreenActivity
import com.talnemex.androidtv.guided.GuidedScreenHolder
import com.talnemex.features.featuredProducts.FeaturedProductItem
import com.talnemex.features.products.ProductSource
import com.talnemex.v3.items.PromoCodeItem
import com.talnemex.v3.navigation.RouterImpl

class ProductDetailsActivity : GuidedScreenActivity<ProductDetailsPresenter, ProductDetailsView>() {
    override fun createView(holder: GuidedScreenHolder): ProductDetailsView {
        return ProductDetailsView(
            RouterImpl(this),
            holder,
            supportFragmentManager
        )
    }

    override fun createPresenter(): ProductDetailsPresenter {
        val promoDescription =
            intent?.getSerializableExtra("promo_description") as? PromoCodeItem
        // The featured_product extra wins over item; the safe cast yields null when neither holds
        // a FeaturedProductItem.
        val featuredProduct =
            (intent?.getSerializableExtra("featured_product") ?: intent?.getSerializableExtra("item")) as? FeaturedProductItem
        val closeOnPayment = intent?.getBooleanExtra("close_on_payment", true) ?: true
        val productId = intent?.getStringExtra("id")
        // A featured product takes precedence. Otherwise the id and promo build the source, and
        // with neither extra present the !! throws.
        val productSource = featuredProduct?.let {
            ProductSource(it)
        } ?: productId?.let { ProductSource(it, promoDescription) }!!
        val id = featuredProduct?.id ?: productId!!
        return ProductDetailsPresenter(
            promoDescription,
            closeOnPayment,
            productSource,
            id
        )
    }

    @Suppress("MissingSuperCall")
    override fun onBackPressed() {
        presenter?.let { p ->
            if (p.clearSelection()) {
                return
            }
        }
        super.onBackPressed()
    }
}
