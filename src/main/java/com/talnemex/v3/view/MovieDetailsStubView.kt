/*
 * Renders a movie-details stub as a vertical list with one header row and one footer row, and
 * shows a preview image and the movie name on both the toolbar and the activity. Bookmark clicks
 * in the header go to the presenter, and trailer clicks in the footer go straight to the router.
 */
package com.talnemex.v3.view

import androidx.recyclerview.widget.LinearLayoutManager
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.WithId
import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.R
import com.talnemex.v3.contract.MovieDetailsStub
import com.talnemex.v3.holders.StubDetailsHolder
import com.talnemex.v3.items.MovieDetailsFooterItem
import com.talnemex.v3.items.MovieDetailsHeaderItem
import com.talnemex.v3.items.MovieDetailsStubItem
import com.talnemex.v3.items.TrailerItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.MovieDetailsFooterViewHolder
import com.talnemex.v3.viewholders.MovieDetailsHeaderViewHolder

class MovieDetailsStubView(private val holder: StubDetailsHolder, private val router: Router) :
        MvpView<MovieDetailsStub.Presenter>(),
        MovieDetailsStub.View {
    /**
     * Declared before the init block, so Kotlin has built it by the time init hands it to the
     * list.
     */
    private val adapter = DiffAdapter.create {
        register(MovieDetailsHeaderItem::class.java, R.layout.item_vod_details_header,
                defaultMaxRecycledViews, false, {
            // The safe calls drop bookmark clicks made while no presenter is attached.
            MovieDetailsHeaderViewHolder(it,
                    { presenter?.addToBookmarks() },
                    { presenter?.removeFromBookmarks() })
        }, null)
        register(MovieDetailsFooterItem::class.java, R.layout.item_movie_details_footer,
                defaultMaxRecycledViews, false, {
            MovieDetailsFooterViewHolder(it, { trailer: TrailerItem -> router.showTrailerPlayer(trailer) })
        }, null)
    }

    init {
        holder.list.apply {
            layoutManager = LinearLayoutManager(context)
            // The qualifier is needed because inside apply a bare adapter would mean the list's
            // own property.
            adapter = this@MovieDetailsStubView.adapter
        }
    }

    override fun renderState(state: MovieDetailsStubItem) {
        holder.preview.setImageEntity(state.info.preview)
        holder.toolbar.title = state.info.name
        holder.activity.title = state.info.name

        // Every render replaces the whole list with these two rows.
        adapter.showItems(listOf<WithId>(MovieDetailsHeaderItem(state), MovieDetailsFooterItem(state.info)))
    }
}
