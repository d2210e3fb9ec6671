/*
 * Lists the movies of the product passed as the item extra, and titles the screen with the
 * product's name.
 */
package com.talnemex.androidtv.activity

import com.talnemex.androidtv.activity.base.BaseItemsListActivity
import com.talnemex.v3.interactors.products.GetMoviesByProductInteractor
import com.talnemex.v3.items.NamedItem
import com.talnemex.v3.items.params.ProductItemsParams
import com.talnemex.v3.presenter.ItemsListPresenter

class MoviesByProductActivity : BaseItemsListActivity() {
    /**
     * Read once on first use; the cast fails if the extra is missing or is not a NamedItem.
     */
    private val product: NamedItem by lazy { intent.getSerializableExtra("item") as NamedItem }

    override val screenTitle: String get() = product.name.orEmpty()

    override fun ItemsListPresenter.initPresenter() {
        loadItems(GetMoviesByProductInteractor(), ProductItemsParams(product.id))
    }
}
