/*
 * Shows a title and a horizontal poster list of recommended movies. The adapter registers one
 * poster item type, and each of its view holders opens the movie's details through the router when
 * clicked. The init block gives the list a centered layout manager, the adapter, the shared
 * defaults and a divider. After that, setMovies fills the list and shows or hides the title and
 * the list together, depending on whether the given list is empty.
 */
package com.talnemex.androidtv.holders

import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManagerAndroidTv
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.androidtv.utils.navigation.RouterActionHandler
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.IdentityFactory
import com.talnemex.leanback.R
import com.talnemex.v3.items.ShortMovieItem
import com.talnemex.v3.items.ShortMoviePosterItem
import com.talnemex.v3.navigation.Router
import com.talnemex.kotlin.extensions.recyclerview.addDivider
import com.talnemex.kotlin.extensions.recyclerview.setupDefaults
import com.talnemex.kotlin.extensions.view.setVisible

class RecommendedMoviesHolder(
    private val titleView: TextView,
    private val moviesListView: RecyclerView,
    private val router: Router
) {

    /**
     * Poster width in pixels, forced onto each item root when its holder is created so every
     * poster has the same width.
     */
    private val itemWidth = moviesListView.context.resources.getDimensionPixelSize(R.dimen.item_poster_width)

    private val moviesAdapter = DiffAdapter.create {
        register(
            ShortMoviePosterItem::class.java,
            R.layout.item_movie_poster,
            defaultMaxRecycledViews,
            false,
            { root ->
                root.layoutParams.width = itemWidth
                // The click callback turns the item id into an identity and opens the movie
                // details for it.
                MoviePosterViewHolder(root, RouterActionHandler(router) { item ->
                    showMovieDetails(IdentityFactory.fromId(item.id))
                })
            },
            null
        )
    }

    private val moviesLayoutManager =
        LinearLayoutManagerAndroidTv.createCentered(moviesListView.context, true)

    init {
        with(moviesListView) {
            layoutManager = moviesLayoutManager
            adapter = moviesAdapter
            setupDefaults()
            addDivider(
                resources.getDimensionPixelSize(R.dimen.grid_items_divider_size)
            )
        }
    }

    private fun submitMovies(movies: List<ShortMovieItem>) {
        moviesAdapter.setItems(movies)
        // An empty list hides the list view, so an empty recommendation block takes no room.
        moviesListView.setVisible(movies.isNotEmpty())
    }

    private fun setTitleVisible(visible: Boolean) {
        titleView.setVisible(visible)
    }

    fun setMovies(movies: List<ShortMovieItem>) {
        // The title uses the same empty check as the list, so both are hidden or shown together.
        setTitleVisible(movies.isNotEmpty())
        submitMovies(movies)
    }
}
