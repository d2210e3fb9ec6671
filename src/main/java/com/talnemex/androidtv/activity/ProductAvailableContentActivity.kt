/*
 * Lists the content available under a product passed in the intent; the title is the product's
 * name, or empty text when it has none.
 */
package com.talnemex.androidtv.activity

import com.talnemex.androidtv.activity.base.BaseItemsListActivity
import com.talnemex.v3.interactors.products.GetContentByProductInteractor
import com.talnemex.v3.items.NamedItem
import com.talnemex.v3.presenter.ItemsListPresenter

class ProductAvailableContentActivity : BaseItemsListActivity() {

    /**
     * Throws on first access if the extra is missing.
     */
    private val product: NamedItem by lazy { intent.getSerializableExtra("product") as NamedItem }

    override val screenTitle: String
        get() = product.name.orEmpty()

    override fun ItemsListPresenter.initPresenter() {
        loadItems(GetContentByProductInteractor(), product)
    }
}
