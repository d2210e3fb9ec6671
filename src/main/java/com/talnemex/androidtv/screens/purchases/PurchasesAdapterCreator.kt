/*
 * Builds list adapters for the purchases screen from one shared factory that maps purchase,
 * loading and collection-title header items to their layouts and holders. Each createAdapter call
 * wraps the router and click callback in a new config, and purchase holders route their clicks
 * through it. The recycled view pool belongs to the single factory, so all adapters made here draw
 * from the same pool.
 */
package com.talnemex.androidtv.screens.purchases

import androidx.recyclerview.widget.RecyclerView
import com.talnemex.androidtv.holders.GenericListViewHolder
import com.talnemex.androidtv.holders.TitleHeaderViewHolder
import com.talnemex.androidtv.utils.navigation.RouterActionHandler
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.DiffAdapterFactory
import com.talnemex.difflist.holders.CardViewHolder
import com.talnemex.features.purchases.Purchase
import com.talnemex.leanback.R
import com.talnemex.v3.items.LoadingItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.items.CollectionTitle
import com.talnemex.v3.items.HeaderItem

object PurchasesAdapterCreator {
    private class PurchaseAdapterConfig(
        val router: Router,
        val onPurchaseClick: (router: Router, item: Purchase) -> Unit
    )

    /**
     * Serves as the recycled-view cap for loading and header rows rather than as a column count.
     */
    private val spanCount = 1

    private val adapterFactory = DiffAdapterFactory<PurchaseAdapterConfig>(20) {
        // Purchase holders send clicks through a RouterActionHandler, whose callback calls the
        // config's onPurchaseClick with the clicked purchase.
        register(
            Purchase::class.java,
            R.layout.item_purchase,
            defaultMaxRecycledViews,
            false,
            { PurchaseViewHolder(it, RouterActionHandler(router) { onPurchaseClick(this, it) }) },
            predicate = null
        )
        // Loading and header rows span a full line, while purchase cards keep the factory's default
        // number of recycled views.
        register(
            LoadingItem::class.java,
            R.layout.item_loading_row,
            spanCount,
            isWholeLine = true,
            create = { CardViewHolder(it) },
            predicate = null
        )
        // The predicate casts to HeaderItem and compares exact classes. Headers holding a subclass
        // of CollectionTitle, or any other content, are therefore not matched by this
        // registration.
        register(
            itemClass = HeaderItem::class.java,
            layoutId = R.layout.item_grid_title_header,
            maxRecycledViews = spanCount,
            isWholeLine = true,
            create = {
                GenericListViewHolder(
                    it,
                    TitleHeaderViewHolder(it)
                )
            },
            // Only headers whose content is exactly a collection title
            predicate = { item -> (item as HeaderItem<*>).item.javaClass == CollectionTitle::class.java }
        )
    }

    /**
     * Each call creates a new config and adapter, and nothing is cached per router or callback.
     */
    fun createAdapter(
        router: Router,
        onPurchaseClick: (router: Router, item: Purchase) -> Unit
    ): DiffAdapter =
        adapterFactory.create(
            PurchaseAdapterConfig(
                router,
                onPurchaseClick
            )
        )

    fun getRecycledViewPool(): RecyclerView.RecycledViewPool = adapterFactory.recycledViewPool
}
