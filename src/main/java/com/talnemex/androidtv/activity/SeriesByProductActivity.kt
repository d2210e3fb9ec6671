/*
 * Lists the series belonging to a product passed under the "item" extra, titled with the product's
 * name.
 */
package com.talnemex.androidtv.activity

import com.talnemex.androidtv.activity.base.BaseItemsListActivity
import com.talnemex.v3.interactors.products.GetSeriesByProductInteractor
import com.talnemex.v3.items.NamedItem
import com.talnemex.v3.items.params.ProductItemsParams
import com.talnemex.v3.presenter.ItemsListPresenter

class SeriesByProductActivity : BaseItemsListActivity() {

    /**
     * Throws on first use without a NamedItem extra.
     */
    private val product: NamedItem by lazy { intent.getSerializableExtra("item") as NamedItem }

    override val screenTitle: String
        get() = product.name.orEmpty()

    /**
     * Only the product's id goes to the interactor, wrapped in ProductItemsParams.
     */
    override fun ItemsListPresenter.initPresenter() {
        loadItems(
            GetSeriesByProductInteractor(),
            ProductItemsParams(product.id)
        )
    }
}
