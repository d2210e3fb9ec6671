/*
 * Lists the channels of one product through the shared items-list screen. The product comes from
 * the "item" extra, its name is the title, and its id is the parameter for loading the channels.
 */
package com.talnemex.androidtv.activity

import com.talnemex.androidtv.activity.base.BaseItemsListActivity
import com.talnemex.v3.interactors.products.GetChannelsByProductInteractor
import com.talnemex.v3.items.NamedItem
import com.talnemex.v3.items.params.ProductItemsParams
import com.talnemex.v3.presenter.ItemsListPresenter

class ChannelsByProductActivity : BaseItemsListActivity() {
    /**
     * Read on first use; the hard cast throws if the extra is missing or not a NamedItem.
     */
    private val product: NamedItem by lazy { intent.getSerializableExtra("item") as NamedItem }

    /**
     * A null name shows as an empty title.
     */
    override val screenTitle: String get() = product.name.orEmpty()

    override fun ItemsListPresenter.initPresenter() {
        loadItems(GetChannelsByProductInteractor(), ProductItemsParams(product.id))
    }
}
