/*
 * Drives the purchases screen on TV. It inflates a layout and sets up a six-column grid list with
 * a recycled view pool, dividers and a focus-scroll helper. Purchase clicks and clicks on the
 * empty list area go to the presenter. The presenter pushes ListUpdate states into renderState,
 * which chooses between the loading, offline and empty labels. renderState then rebuilds the
 * adapter rows as a header, the purchases and an optional trailing loading item.
 */
package com.talnemex.androidtv.screens.purchases

import android.app.Activity
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManagerAndroidTv
import com.talnemex.androidtv.holders.SegmentViewHolder
import com.talnemex.androidtv.holders.GenericListViewHolder
import com.talnemex.androidtv.holders.EmptyHeaderHolder
import com.talnemex.androidtv.list.core.ScrollToFocusHelper
import com.talnemex.androidtv.widget.ExtendedRecyclerView
import com.talnemex.features.purchases.Purchase
import com.talnemex.leanback.R
import com.talnemex.mvp.MvpView
import com.talnemex.mvp.inflater.ViewInflater
import com.talnemex.v3.interactors.offline.ListUpdate
import com.talnemex.v3.items.LoadingItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.items.CollectionTitle
import com.talnemex.v3.items.HeaderItem
import com.talnemex.difflist.DiffListData
import com.talnemex.kotlin.extensions.recyclerview.addDivider
import com.talnemex.kotlin.extensions.recyclerview.setOnEmptyClick
import com.talnemex.kotlin.extensions.view.setVisible

class PurchasesView(
    router: Router,
    inflater: ViewInflater
) : MvpView<PurchasesPresenter>(), PurchasesViewContract {
    private val rootView = inflater.inflateRootView(R.layout.activity_purchases)
    private val offlineLabel: TextView = rootView.findViewById(R.id.offlineLabel)
    private val loadingIndicator: ProgressBar = rootView.findViewById(R.id.loadingIndicator)
    private val emptyLabel: TextView = rootView.findViewById(R.id.emptyLabel)
    private val list = rootView.findViewById<ExtendedRecyclerView>(R.id.list).apply {
        // With item animations off, each setItems call swaps rows without animating them.
        itemAnimator = null
    }

    private val scrollToFocusHelper = ScrollToFocusHelper.createVerticalWithOffset(
        resources.getDimensionPixelOffset(R.dimen.leanback_top_guideline)
    )

    /**
     * The callback reads presenter when the click happens, so a click while no presenter is
     * attached does nothing.
     */
    private val adapter = PurchasesAdapterCreator.createAdapter(router) { _router, purchase ->
        presenter?.onPurchaseClick(_router, purchase)
    }
    private val layoutManager: GridLayoutManagerAndroidTv =
        GridLayoutManagerAndroidTv(
            list.context,
            GRID_COLUMNS_COUNT,
            scrollToFocusHelper
        ).apply {
            // Property initializers run in declaration order, so the list already has this layout
            // manager when init sets the adapter.
            list.layoutManager = this
        }

    init {
        list.setRecycledViewPool(PurchasesAdapterCreator.getRecycledViewPool())
        list.adapter = adapter

        list.addDivider(
            resources.getDimensionPixelSize(R.dimen.grid_items_divider_size),
            setOf(
                SegmentViewHolder::class,
                GenericListViewHolder::class,
                EmptyHeaderHolder::class
            )
        )

        // A click on the list's empty area asks the presenter to close the screen.
        list.setOnEmptyClick { presenter?.close() }

        layoutManager.setItemPrefetchEnabled(true)
    }

    private val header = HeaderItem(
        CollectionTitle(resources.getString(R.string.my_purchases))
    )

    override fun close() {
        (rootView.context as? Activity)?.finish()
    }

    override fun renderState(state: ListUpdate<DiffListData<Purchase>>) {
        val purchases = state.data.items
        // Loading means more pages are expected while online; when offline, hasMore never counts
        // as loading.
        val isLoading = !state.isOffline && state.data.hasMore

        // Example: online, hasMore true and no items shows only the spinner. Offline with no items
        // shows only the offline label. Online with no more pages and no items shows only the
        // empty label. If any purchases exist, none of the three is visible.
        val isLoadingVisible = isLoading && purchases.isEmpty()

        loadingIndicator.setVisible(isLoadingVisible)
        offlineLabel.setVisible(state.isOffline && purchases.isEmpty())
        emptyLabel.setVisible(!state.isOffline && purchases.isEmpty() && !isLoading)

        val adapterItems = mutableListOf<Any>()
        // The header always comes first, so the adapter list has at least one row even with zero
        // purchases.
        adapterItems += header
        adapterItems.addAll(purchases)
        // More pages are expected: show the loading item below the loaded purchases
        if (isLoading && purchases.isNotEmpty()) adapterItems += LoadingItem
        adapter.setItems(adapterItems)
    }

    companion object {
        private const val GRID_COLUMNS_COUNT = 6
    }
}
