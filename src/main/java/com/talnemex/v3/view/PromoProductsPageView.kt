/*
 * Renders a promo code page: the code text, a description chosen by promo type, and a list of
 * products with prices. showState sets the progress and description visibility from the product
 * state, and only a loaded Content value changes the list and the description text. Each product
 * row opens product details with the promo attached.
 */
package com.talnemex.v3.view

import android.app.Activity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.R
import com.talnemex.utils.RecycleAdapterImpl
import com.talnemex.v3.contract.PromoProductsPage
import com.talnemex.v3.items.MayOfflineOrLoading
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.PromoCodeItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.presenter.PromoProductsPagePresenter
import com.talnemex.widgets.BaseImageView

class PromoProductsPageView(
        private val activity: Activity,
        private val progress: View,
        private val promoText: TextView,
        private val promoDescription: TextView,
        private val productsList: RecyclerView,
        private val router: Router
) : MvpView<PromoProductsPagePresenter>(), PromoProductsPage.View {

    init {
        productsList.layoutManager = LinearLayoutManager(productsList.context)
    }

    override fun showState(promoCode: PromoCodeItem, products: MayOfflineOrLoading<List<ProductItem>>) {
        // Progress shows only while loading, and the description shows in every other state.
        // Non-Content states leave the list and the description text unchanged.
        progress.setVisible(products is MayOfflineOrLoading.Loading)
        promoDescription.setVisible(products !is MayOfflineOrLoading.Loading)
        promoText.text = promoCode.code

        if (products is MayOfflineOrLoading.Content) {
            // An empty result hides the list and shows the not-applicable text instead of the type
            // description.
            productsList.setVisible(products.content.isNotEmpty())
            if (products.content.isEmpty()) {
                promoDescription.text = resources.getString(R.string.promo_not_applicable)
            } else {
                promoDescription.text = when (promoCode.type) {
                    PromoCodeItem.PromoItemType.DISCOUNT_PROMO -> resources.getString(R.string.promo_discount_info, promoCode.discount.toString())
                    // A null duration gives an empty string in the formatted text; any other promo
                    // type gives an empty description.
                    PromoCodeItem.PromoItemType.FREE_ACCESS_PROMO -> resources.getString(R.string.promo_free_access_info, promoCode.duration?.formatted.orEmpty())
                    else -> ""
                }
                showProducts(products.content, promoCode)
            }
        }
    }

    private fun showProducts(products: List<ProductItem>, promo: PromoCodeItem) {
        // A new adapter is built on every call, replacing the previous one.
        productsList.adapter = RecycleAdapterImpl(
                products,
                { R.layout.item_promo_product },
                { view, item ->
                    view.findViewById<TextView>(R.id.title)!!.text = item.name
                    view.findViewById<BaseImageView>(R.id.icon)!!.setImageEntity(item.images)

                    // Both prices are cleared first because row views are reused. Otherwise a row
                    // with no plan, or with no promo price, would keep the previous item's prices.
                    view.findViewById<TextView>(R.id.price)!!.text = null
                    view.findViewById<TextView>(R.id.oldPrice)!!.text = null

                    // Only the first plan is shown; a product with no plans shows no price.
                    val plan = item.productPlans.plans.firstOrNull()
                    if (plan != null) {
                        // When the promo price differs, price shows the promo phase minimum and
                        // oldPrice shows the regular price.
                        if (plan.hasDifferentPromoPrice()) {
                            view.findViewById<TextView>(R.id.price)!!.text = plan.promoPhase?.minFormattedPrice
                            view.findViewById<TextView>(R.id.oldPrice)!!.text = plan.formattedPrice
                        } else {
                            view.findViewById<TextView>(R.id.price)!!.text = plan.formattedPrice
                        }
                    }

                    // The promo code is passed along so the details page opens with it.
                    view.setOnClickListener { router.showProductDetails(item.id, promo) }
                }
        )
    }
}
