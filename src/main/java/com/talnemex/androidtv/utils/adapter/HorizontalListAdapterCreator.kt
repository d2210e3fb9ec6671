/*
 * Builds diff-based adapters for horizontal content rows from one singleton factory that maps each
 * item type to a layout, a card width and a view holder. Each createAdapter call supplies a
 * creation context, and the holder factories read its router and focus callback. Every holder
 * factory first sizes its view through applyItemWidth and then wires clicks to navigation, mostly
 * through RouterActionHandler around the router. The factory's recycled view pool is exposed so
 * rows can share it.
 */
package com.talnemex.androidtv.utils.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.v3.items.SegmentMoreItem
import com.talnemex.androidtv.card.CardFocusHelper
import com.talnemex.difflist.holders.CardViewHolder
import com.talnemex.androidtv.holders.MatchHighlightViewHolder
import com.talnemex.androidtv.holders.MoviePosterViewHolder
import com.talnemex.androidtv.holders.NewsViewHolder
import com.talnemex.androidtv.holders.OnAirChannelViewHolder
import com.talnemex.androidtv.holders.ProgramEventViewHolder2
import com.talnemex.androidtv.holders.SeriesPosterViewHolder
import com.talnemex.androidtv.holders.ShortChannelViewHolder
import com.talnemex.androidtv.holders.WatchedEpisodeViewHolder
import com.talnemex.androidtv.holders.WatchedMovieViewHolder
import com.talnemex.androidtv.utils.navigation.RouterActionHandler
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.DiffAdapterFactory
import com.talnemex.difflist.IdentityFactory
import com.talnemex.features.player.related.RelatedItemViewHolder
import com.talnemex.features.player.related.RelatedItemWrapper
import com.talnemex.leanback.R
import com.talnemex.v3.items.CardItem2
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.MatchHighlightItem
import com.talnemex.v3.items.NewsItem2
import com.talnemex.v3.items.OnAirChannelItem
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.v3.items.ShortChannelItem
import com.talnemex.v3.items.ShortMoviePosterItem
import com.talnemex.v3.items.ShortMoviePreviewItem
import com.talnemex.v3.items.ShortSeriesPosterItem
import com.talnemex.v3.items.ShortSeriesPreviewItem
import com.talnemex.v3.items.WatchedItem
import com.talnemex.v3.navigation.Router

object HorizontalListAdapterCreator {
    /**
     * Holder factories in this block run with the creation context as scope, so router and
     * onItemFocused here are the values given to createAdapter.
     */
    private val adapterFactory = DiffAdapterFactory<AdapterCreationContext>(20) {
        register<ShortChannelItem>(R.layout.item_channel_logo) { view ->
            applyItemWidth(view, R.dimen.item_poster_width)
            // Channel logos open the channel by its id and pass the item itself as the ref.
            ShortChannelViewHolder(view, RouterActionHandler<ShortChannelItem>(router) { item ->
                openContent(ContentIdentity.channel(item.id), ref = item)
            })
        }
        // Related-item wrappers register by wrapper class with a selector that exposes the wrapped
        // item, so the second type argument picks which inner item type this holder handles.
        registerGeneric<RelatedItemWrapper<*>, ShortChannelItem>(R.layout.item_channel_logo, { it.item }) { view ->
            applyItemWidth(view, R.dimen.item_poster_width)
            // The inner holder gets a null click handler, so clicks go through the outer handler,
            // which also passes the wrapper's position to openContent.
            RelatedItemViewHolder(
                view,
                ShortChannelViewHolder(view, null),
                RouterActionHandler<RelatedItemWrapper<ShortChannelItem>>(router) { item ->
                    openContent(
                        item.identity,
                        position = item.position,
                        ref = item.item
                    )
                }
            )
        }
        registerGeneric<RelatedItemWrapper<*>, OnAirChannelItem>(R.layout.item_on_air_channel, { it.item }) { view ->
            applyItemWidth(view, R.dimen.item_preview_width)
            // The focus callback drops null ids, so onItemFocused only ever gets a real identity.
            RelatedItemViewHolder(
                view,
                OnAirChannelViewHolder(view, null) { id -> id?.let { onItemFocused(it) } },
                RouterActionHandler<RelatedItemWrapper<OnAirChannelItem>>(router) { item ->
                    openContent(
                        item.identity,
                        position = item.position,
                        ref = item.item.channel
                    )
                }
            )
        }
        // For on-air items, the ref passed on click is the item's channel, not the item.
        register<OnAirChannelItem>(R.layout.item_on_air_channel) { view ->
            applyItemWidth(view, R.dimen.item_preview_width)
            OnAirChannelViewHolder(
                view,
                RouterActionHandler<OnAirChannelItem>(router) { item -> openContent(item.identity, ref = item.channel) }
            ) { id -> id?.let { onItemFocused(it) } }
        }
        // Movie posters and movie previews share one layout and one holder type, and both open
        // movie details from the item id.
        register<ShortMoviePosterItem>(R.layout.item_movie_poster) { view ->
            applyItemWidth(view, R.dimen.item_poster_width)
            MoviePosterViewHolder(view, RouterActionHandler<ShortMoviePosterItem>(router) { item ->
                showMovieDetails(IdentityFactory.fromId(item.id))
            })
        }
        register<ShortMoviePreviewItem>(R.layout.item_movie_poster) { view ->
            applyItemWidth(view, R.dimen.item_poster_width)
            MoviePosterViewHolder(view, RouterActionHandler<ShortMoviePreviewItem>(router) { item ->
                showMovieDetails(IdentityFactory.fromId(item.id))
            })
        }
        // Series posters and previews mirror the movie pair above, opening series details instead.
        register<ShortSeriesPosterItem>(R.layout.item_series_poster) { view ->
            applyItemWidth(view, R.dimen.item_poster_width)
            SeriesPosterViewHolder(view, RouterActionHandler<ShortSeriesPosterItem>(router) { item ->
                showSeriesDetails(IdentityFactory.fromId(item.id))
            })
        }
        register<ShortSeriesPreviewItem>(R.layout.item_series_poster) { view ->
            applyItemWidth(view, R.dimen.item_poster_width)
            SeriesPosterViewHolder(view, RouterActionHandler<ShortSeriesPreviewItem>(router) { item ->
                showSeriesDetails(IdentityFactory.fromId(item.id))
            })
        }
        // Watched holders take a plain lambda, so the router is called directly rather than
        // through RouterActionHandler.
        register<WatchedItem.Movie>(R.layout.item_movie_watched) { view ->
            applyItemWidth(view, R.dimen.item_preview_width)
            WatchedMovieViewHolder(view) { item -> router.openContent(item.identity, ref = item) }
        }
        register<WatchedItem.Episode>(R.layout.item_series_watched) { view ->
            applyItemWidth(view, R.dimen.item_preview_width)
            WatchedEpisodeViewHolder(view) { item -> router.openContent(item.identity, ref = item) }
        }
        // Program events open event details by raw id, with no IdentityFactory conversion.
        register<ProgramEventItem>(R.layout.item_program_event) { view ->
            applyItemWidth(view, R.dimen.item_preview_width)
            ProgramEventViewHolder2(view, RouterActionHandler<ProgramEventItem>(router) { item ->
                showEventDetails(item.id)
            })
        }
        // Match highlights share the card layout with CardItem2 but bind through their own holder.
        register<MatchHighlightItem>(R.layout.item_card) { view ->
            applyItemWidth(view, R.dimen.item_preview_width)
            MatchHighlightViewHolder(view) { item -> router.showHighlight(item) }
        }
        register<CardItem2>(R.layout.item_card) { view ->
            applyItemWidth(view, R.dimen.item_preview_width)
            CardViewHolder(view) { item -> router.showMatch(item.id) }
        }
        // This registration and the news one cap recycled views at 5, while the others leave
        // maxRecycledViews unset.
        register<SegmentMoreItem>(R.layout.item_segment_more, maxRecycledViews = 5) { view ->
            applyItemWidth(view, R.dimen.item_poster_width)
            CardFocusHelper(view)
            // A click runs the item's own action, with no router involved.
            CardViewHolder<SegmentMoreItem>(view) { item -> item.action.perform() }
        }
        register<NewsItem2>(R.layout.item_news, maxRecycledViews = 5) { view ->
            applyItemWidth(view, R.dimen.item_news_width)
            CardFocusHelper(view)
            NewsViewHolder(view, RouterActionHandler<NewsItem2>(router) { item ->
                showNews(IdentityFactory.fromId(item.id))
            })
        }
    }

    /**
     * Each call builds a new adapter, but all of them come from the same registrations.
     */
    fun createAdapter(router: Router, onItemFocused: (ContentIdentity) -> Unit): DiffAdapter =
        adapterFactory.create(AdapterCreationContext(router, onItemFocused = onItemFocused))

    /**
     * This getter reads the factory's pool on every access, and RecyclerViews given this pool draw
     * from it together.
     */
    val recycledViewPool: RecyclerView.RecycledViewPool
        get() = adapterFactory.recycledViewPool

    // Sets the card width from the given dimension and moves the scale pivot to the top center.
    fun applyItemWidth(view: View, dimenId: Int) {
        // The width is read in whole pixels, and the pivot is then derived from it.
        val width = view.context.resources.getDimensionPixelSize(dimenId)
        // The view must already have layout params, since the width is written into them.
        view.layoutParams.width = width
        view.pivotY = view.context.resources.getDimension(R.dimen.segment_card_pivot_top_offset)
        // The horizontal pivot is half the width, e.g. 201 px gives 100.5.
        view.pivotX = width / 2f
    }
}
