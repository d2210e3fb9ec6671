package com.talnemex.androidtv.screens.productSelection

import android.os.Bundle
import com.talnemex.androidtv.fragment.GuidedStepFragment
import com.talnemex.androidtv.guided.GuidedAction
import com.talnemex.api.ApiSubscriptions
import com.talnemex.kotlin.extensions.rx.await
import com.talnemex.leanback.R
import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.PromoCodeItem

/** The products that give access to the content "item"; choosing one opens its details. */
open class ProductSelectionFragment : GuidedStepFragment() {

    protected open suspend fun loadProducts(args: Bundle): List<ProductItem> {
        val item = args.getSerializable("item") as ContentToPurchase
        holder.setContent(title = item.title, description = getString(R.string.choose_product))
        return ApiSubscriptions().getProductsByContentIds(listOf(item.id)).await().map { ProductItem.fromDto(it) }
    }

    protected open val promo: PromoCodeItem? get() = null

    override fun onStepCreated(args: Bundle) {
        launchStep {
            val products = loadProducts(args).map { product ->
                GuidedAction.Item(product, product.name.orEmpty(), product.productPlans.formattedPrice, onClick = {
                    router.showProductDetails(it.id, promo)
                })
            }
            setActions(products.ifEmpty { listOf(GuidedAction.Label(getString(R.string.no_products))) })
        }
    }
}
