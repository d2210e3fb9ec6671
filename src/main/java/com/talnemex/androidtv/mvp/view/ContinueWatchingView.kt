/*
 * Shows a continue-watching list. The view wraps an ItemsListView whose adapter maps watched
 * movies, watched episodes, loading rows and three kinds of header to their own layouts and
 * holders. Movie and episode holders open content through the router and pass delete requests to
 * whichever presenter is attached at click time.
 */
package com.talnemex.androidtv.mvp.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.androidtv.holders.EmptyHeaderHolder
import com.talnemex.androidtv.holders.GenericListViewHolder
import com.talnemex.androidtv.holders.TitleHeaderViewHolder
import com.talnemex.androidtv.holders.WatchedMovieHolder
import com.talnemex.androidtv.holders.WatchedSeriesHolder
import com.talnemex.androidtv.mvp.presenter.ContinueWatchingPresenter
import com.talnemex.androidtv.utils.adapter.AdapterCreationContext
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.DiffAdapterFactory
import com.talnemex.difflist.holders.CardViewHolder
import com.talnemex.leanback.R
import com.talnemex.mvp.MvpView
import com.talnemex.v3.items.GridHeaderItem
import com.talnemex.v3.items.LoadingItem
import com.talnemex.v3.items.WatchedItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.items.CollectionTitle
import com.talnemex.v3.items.EmptyHeaderItem
import com.talnemex.v3.items.HeaderItem

class ContinueWatchingView(
    private val router: Router,
    list: RecyclerView,
    loadingIndicator: View,
    offlineLabel: View,
    defaultHeader: Any,
    private val isDeleteButtonVisible: Boolean
) : MvpView<ContinueWatchingPresenter>() {
    /**
     * The adapter is built while this property initializes, during construction. Constructor
     * properties such as isDeleteButtonVisible are assigned before this, so the holder factories
     * can read them.
     */
    val itemsList: ItemsListView = ItemsListView(
        router,
        list,
        loadingIndicator,
        offlineLabel,
        defaultHeader,
        adapter = createContinueWatchingAdapter()
    )

    private fun createContinueWatchingAdapter(): DiffAdapter {
        // Inside each registration block, this is the AdapterCreationContext given to create
        // below, and it is the inflated item view.
        val factory = DiffAdapterFactory<AdapterCreationContext>(20) {
            register<WatchedItem.Movie>(R.layout.item_movie_watched_with_delete) {
                createMovieWatchHolder(this, it)
            }
            register<WatchedItem.Episode>(R.layout.item_series_watched_with_delete) {
                createSeriesItemHolder(this, it)
            }
            register<LoadingItem>(
                R.layout.item_loading_row,
                maxRecycledViews = 1,
                clickable = true
            ) {
                CardViewHolder(it)
            }
            // Headers are matched by the type of the content they carry
            registerGeneric<HeaderItem<*>, CollectionTitle>(
                R.layout.item_grid_title_header,
                maxRecycledViews = 1,
                clickable = true,
                getGenericField = { it.data }
            ) {
                GenericListViewHolder(it, TitleHeaderViewHolder(it))
            }
            // Shares the HeaderItem class with the registration above. The two are told apart by
            // the type of data, so a header carrying an EmptyHeaderItem gets this layout and a
            // plain CardViewHolder.
            registerGeneric<HeaderItem<*>, EmptyHeaderItem>(
                R.layout.item_grid_empty_header,
                maxRecycledViews = 1,
                clickable = true,
                getGenericField = { it.data }
            ) {
                GenericListViewHolder(it, CardViewHolder(it))
            }
            register<GridHeaderItem>(
                R.layout.item_in_grid_header,
                maxRecycledViews = 1,
                clickable = true
            ) {
                EmptyHeaderHolder(it)
            }
        }

        return factory.create(
            AdapterCreationContext(router, onItemFocused = { })
        )
    }

    /**
     * Clicking opens the movie by its identity and passes the item itself as ref. A delete goes
     * through presenter?, so it is silently dropped while no presenter is attached.
     */
    private fun createMovieWatchHolder(adapterContext: AdapterCreationContext, view: View) = WatchedMovieHolder(
        view,
        { adapterContext.router.openContent(it.identity, ref = it) },
        { item -> presenter?.removeItem(item) },
        isDeleteButtonVisible
    )

    /**
     * Same wiring as the movie holder, applied to watched episodes.
     */
    private fun createSeriesItemHolder(adapterContext: AdapterCreationContext, view: View) = WatchedSeriesHolder(
        view,
        { adapterContext.router.openContent(it.identity, ref = it) },
        { item -> presenter?.removeItem(item) },
        isDeleteButtonVisible
    )
}
