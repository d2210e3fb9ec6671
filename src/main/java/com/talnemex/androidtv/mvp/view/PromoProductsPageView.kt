/*
 * Fills a guided screen with a promo code and the products it applies to, and opens a product's
 * details with the code attached when that product is clicked. showState stores the code for the
 * click handler. It then picks one of three layouts from the content state: a header plus one
 * action per product, no actions with a not-applicable note, or a single empty placeholder while
 * the products are not loaded. Each price shown comes from the product's best plan.
 */
package com.talnemex.androidtv.mvp.view

import com.talnemex.androidtv.guided.GuidedAction
import com.talnemex.androidtv.guided.GuidedScreenHolder
import com.talnemex.leanback.R
import com.talnemex.mvp.MvpView
import com.talnemex.v3.contract.PromoProductsPageContract
import com.talnemex.v3.items.ContentState
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.PromoCodeItem
import com.talnemex.v3.navigation.Router

class PromoProductsPageView(
    private val holder: GuidedScreenHolder,
    private val router: Router
) : MvpView<Any>(), PromoProductsPageContract {

    /**
     * Kept from the last showState so that onProductClick can pass it on. It is null until the
     * first call.
     */
    private var promoCode: PromoCodeItem? = null

    /**
     * Built once when the view is created and reused for every loaded list.
     */
    private val subscriptionsHeader = GuidedAction.Header(resources.getString(R.string.available_subscriptions))

    override fun showState(promoCode: PromoCodeItem, products: ContentState<List<ProductItem>>) {
        this.promoCode = promoCode
        // Any state other than Loaded takes the placeholder branch at the end.
        if (products is ContentState.Loaded) {
            if (products.data.isNotEmpty()) {
                val productsActions = products.data.map { product ->
                    GuidedAction.Item(
                        product,
                        product.name.orEmpty(),
                        formatPromoPrice(product),
                        onClick = ::onProductClick
                    )
                }
                holder.setActions(listOf(subscriptionsHeader) + productsActions)
                holder.setContent(
                    promoCode.code,
                    subtitle = resources.getString(R.string.promo),
                    description = when (promoCode.type) {
                        PromoCodeItem.PromoItemType.DISCOUNT_PROMO ->
                            resources.getString(R.string.promo_discount_info, promoCode.discount.toString())
                        PromoCodeItem.PromoItemType.FREE_ACCESS_PROMO ->
                            resources.getString(
                                R.string.promo_free_access_info,
                                promoCode.period?.displayName ?: ""
                            )
                        else -> ""
                    }
                )
            } else {
                holder.setActions(emptyList())
                holder.setContent(
                    promoCode.code,
                    subtitle = resources.getString(R.string.promo),
                    description = resources.getString(R.string.promo_not_applicable)
                )
            }
        } else {
            holder.setActions(listOf(GuidedAction.Empty))
            holder.setContent(promoCode.code, subtitle = resources.getString(R.string.promo))
        }
    }

    private fun onProductClick(item: ProductItem) {
        router.showProductDetails(item.id, promoCode)
    }

    private fun formatPromoPrice(item: ProductItem): String {
        val plan = item.productPlans.getBestPlan()
        // With no plan, both arguments are empty. With a promo phase price that differs from the
        // plan's, the promo price comes first and the regular price second. When the two prices
        // match, the second argument is empty. When the promo phase or its price is missing, the
        // regular price is used first.
        return resources.getString(
            R.string.promo_product_price,
            // The promo phase's price, then the main price it replaces when they differ.
            (plan?.promoPhase?.minFormattedPrice ?: plan?.formattedPrice).orEmpty(),
            plan?.takeIf { it.hasDifferentPromoPrice() }?.formattedPrice.orEmpty()
        )
    }
}
