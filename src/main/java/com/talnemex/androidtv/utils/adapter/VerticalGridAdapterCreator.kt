/*
 * Maps each item class that can appear in a vertical grid to a layout, span settings and a view
 * holder factory, and builds DiffAdapter instances from that mapping. All registrations are held
 * by one DiffAdapterFactory inside a singleton, so they are set up once and every adapter from
 * createAdapter uses the same set. Each call passes a context carrying the caller's Router, a
 * focus callback and HorizontalListAdapterCreator's recycled view pool, and the creator lambdas
 * read these values. Most click handlers wrap the router in RouterActionHandler and turn the
 * clicked item into one navigation call.
 */
package com.talnemex.androidtv.utils.adapter

import androidx.recyclerview.widget.RecyclerView
import com.talnemex.androidtv.card.CardFocusHelper
import com.talnemex.androidtv.holders.BannersListViewHolder
import com.talnemex.difflist.holders.CardViewHolder
import com.talnemex.androidtv.holders.EmptyHeaderHolder
import com.talnemex.androidtv.holders.EmptyStateViewHolder
import com.talnemex.androidtv.holders.FeaturedProductCompactViewHolder
import com.talnemex.androidtv.holders.FeaturedProductsViewHolder
import com.talnemex.androidtv.holders.GenericListViewHolder
import com.talnemex.androidtv.holders.MatchHighlightViewHolder
import com.talnemex.androidtv.holders.MoviePosterViewHolder
import com.talnemex.androidtv.holders.NewsViewHolder
import com.talnemex.androidtv.holders.OnAirChannelViewHolder
import com.talnemex.androidtv.holders.ProgramEventViewHolder2
import com.talnemex.androidtv.holders.QuickFilterRowHolder
import com.talnemex.androidtv.holders.SegmentViewHolder
import com.talnemex.androidtv.holders.SeriesPosterViewHolder
import com.talnemex.androidtv.holders.ShortChannelViewHolder
import com.talnemex.androidtv.holders.SubtitleHeaderViewHolder
import com.talnemex.androidtv.holders.TitleHeaderViewHolder
import com.talnemex.androidtv.utils.navigation.RouterActionHandler
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.DiffAdapterFactory
import com.talnemex.difflist.IdentityFactory
import com.talnemex.features.featuredProducts.FeaturedProductItem
import com.talnemex.features.player.related.RelatedItemViewHolder
import com.talnemex.features.player.related.RelatedItemWrapper
import com.talnemex.leanback.R
import com.talnemex.v3.items.BannerSection
import com.talnemex.v3.items.CardItem2
import com.talnemex.v3.items.ContentByProductSegment
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.GridHeaderItem
import com.talnemex.v3.items.LoadingItem
import com.talnemex.v3.items.MatchHighlightItem
import com.talnemex.v3.items.NewsItem2
import com.talnemex.v3.items.OnAirChannelItem
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.v3.items.ShortChannelItem
import com.talnemex.v3.items.ShortMoviePosterItem
import com.talnemex.v3.items.ShortMoviePreviewItem
import com.talnemex.v3.items.ShortSeriesPosterItem
import com.talnemex.v3.items.ShortSeriesPreviewItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.items.CollectionTitle
import com.talnemex.features.filters.items.DiffAdapterItems
import com.talnemex.v3.items.EmptyHeaderItem
import com.talnemex.v3.items.EmptySmallHeaderItem
import com.talnemex.v3.items.EmptyStateItem
import com.talnemex.v3.items.HeaderItem
import com.talnemex.v3.items.PromoHeaderItem
import com.talnemex.v3.items.TitleWithSubtitleHeaderItem

object VerticalGridAdapterCreator {
    /**
     * Both span constants are 1, and every registration that passes either of them also sets
     * isFullSpan = true.
     */
    private val DEFAULT_SPAN_COUNT = 1
    private val SEGMENT_SPAN_COUNT = 1

    /**
     * The factory is built when the object is first used, and createAdapter fills in its
     * AdapterCreationContext for each adapter. The creators below read router, recyclerViewPool
     * and onItemFocused from that context.
     */
    private val adapterFactory = DiffAdapterFactory<AdapterCreationContext>(20) {
        // The segment holder takes recyclerViewPool from the context. createAdapter sets that to
        // HorizontalListAdapterCreator.recycledViewPool, so this holder gets the same pool as the
        // horizontal list adapters.
        register<ContentByProductSegment>(
            itemLayoutId = R.layout.item_segment,
            spanSize = SEGMENT_SPAN_COUNT,
            isFullSpan = true,
            creator = { view ->
                SegmentViewHolder(
                    view,
                    router,
                    recyclerViewPool
                ) {
                    // Sends the product that the segment reports to router.showProductContent.
                    router.showProductContent(it)
                }
            }
        )

        // A plain channel logo builds a channel identity from the item's id, and passes the item
        // itself as ref.
        register<ShortChannelItem>(
            itemLayoutId = R.layout.item_channel_logo,
            creator = { view ->
                ShortChannelViewHolder(view, RouterActionHandler(router) {
                    openContent(ContentIdentity.channel(it.id), ref = it)
                })
            }
        )

        // Related items are told apart by the class of the item they wrap.
        registerGeneric<RelatedItemWrapper<*>, ShortChannelItem>(
            itemLayoutId = R.layout.item_channel_logo,
            getGenericField = { it.item },
            creator = { view ->
                RelatedItemViewHolder(
                    view,
                    ShortChannelViewHolder(view, null),
                    RouterActionHandler<RelatedItemWrapper<ShortChannelItem>>(router) {
                        // The inner ShortChannelViewHolder gets a null handler, and the wrapper
                        // holder gets the action instead. That action opens the wrapper's identity
                        // and position, with the wrapped channel as ref.
                        openContent(it.identity, position = it.position, ref = it.item)
                    }
                )
            }
        )

        // Forwards focus to onItemFocused only when the id is non-null. Unlike the short channel
        // case, ref is the wrapped item's channel rather than the item itself.
        registerGeneric<RelatedItemWrapper<*>, OnAirChannelItem>(
            itemLayoutId = R.layout.item_on_air_channel,
            getGenericField = { it.item },
            creator = { view ->
                RelatedItemViewHolder(
                    view,
                    OnAirChannelViewHolder(view, null) { id -> id?.let { onItemFocused(it) } },
                    RouterActionHandler<RelatedItemWrapper<OnAirChannelItem>>(router) {
                        openContent(it.identity, position = it.position, ref = it.item.channel)
                    }
                )
            }
        )

        // Unwrapped on-air channels use the same layout and the same focus forwarding as the
        // related variant. They open the item's own identity with no position.
        register<OnAirChannelItem>(
            itemLayoutId = R.layout.item_on_air_channel,
            creator = { view ->
                OnAirChannelViewHolder(view, RouterActionHandler(router) {
                    openContent(it.identity, ref = it.channel)
                }, { id -> id?.let { onItemFocused(it) } })
            }
        )

        // Posters and previews of movies, registered further down, share one layout and holder
        // type. Both turn the raw id into an identity through IdentityFactory.fromId before
        // opening movie details.
        register<ShortMoviePosterItem>(
            itemLayoutId = R.layout.item_movie_poster,
            creator = { view ->
                MoviePosterViewHolder(view, RouterActionHandler(router) {
                    showMovieDetails(IdentityFactory.fromId(it.id))
                })
            }
        )

        // The quick filter row spans the full width, and its holder gets neither router nor
        // callback.
        register<DiffAdapterItems>(
            isFullSpan = true,
            itemLayoutId = R.layout.item_quick_filter_row,
            creator = { view -> QuickFilterRowHolder(view) }
        )

        // The banner holder is given the router directly instead of a RouterActionHandler.
        register<BannerSection>(
            isFullSpan = true,
            itemLayoutId = R.layout.item_banners,
            creator = { view -> BannersListViewHolder(view, router) }
        )

        register<ShortMoviePreviewItem>(
            itemLayoutId = R.layout.item_movie_poster,
            creator = { view ->
                MoviePosterViewHolder(view, RouterActionHandler(router) {
                    showMovieDetails(IdentityFactory.fromId(it.id))
                })
            }
        )

        // Series posters and series previews mirror the movie pair above: same layout, same
        // holder, and details opened from IdentityFactory.fromId.
        register<ShortSeriesPosterItem>(
            itemLayoutId = R.layout.item_series_poster,
            creator = { view ->
                SeriesPosterViewHolder(
                    view,
                    RouterActionHandler(router) {
                        showSeriesDetails(IdentityFactory.fromId(it.id))
                    }
                )
            }
        )

        register<ShortSeriesPreviewItem>(
            itemLayoutId = R.layout.item_series_poster,
            creator = { view ->
                SeriesPosterViewHolder(
                    view,
                    RouterActionHandler(router) {
                        showSeriesDetails(IdentityFactory.fromId(it.id))
                    }
                )
            }
        )

        // Program events pass the raw id to showEventDetails, without converting it to an identity
        // first.
        register<ProgramEventItem>(
            itemLayoutId = R.layout.item_program_event,
            creator = { view ->
                ProgramEventViewHolder2(view, RouterActionHandler(router) {
                    showEventDetails(it.id)
                })
            }
        )

        // Match highlights share item_card with CardItem2 below, so the item class alone picks the
        // holder. Here the whole item goes to router.showHighlight.
        register<MatchHighlightItem>(
            itemLayoutId = R.layout.item_card,
            creator = { view ->
                MatchHighlightViewHolder(view) { router.showHighlight(it) }
            }
        )

        // CardItem2 opens a match by its id through router.showMatch.
        register<CardItem2>(
            itemLayoutId = R.layout.item_card,
            creator = { view ->
                CardViewHolder<CardItem2>(view) { router.showMatch(it.id) }
            }
        )

        // News uses spanSize 5, while every other registration sets 1 or leaves the default. The
        // width is applied from item_news_width first, then CardFocusHelper is constructed on the
        // view, and only then the holder.
        register<NewsItem2>(
            itemLayoutId = R.layout.item_news,
            spanSize = 5,
            creator = { view ->
                HorizontalListAdapterCreator.applyItemWidth(
                    view,
                    R.dimen.item_news_width
                )
                CardFocusHelper(view)
                NewsViewHolder(view, RouterActionHandler(router) {
                    showNews(IdentityFactory.fromId(it.id))
                })
            }
        )

        // The full and compact featured products differ only in layout and holder. Both send the
        // clicked item to showFeaturedProductDetailsInfo.
        register<FeaturedProductItem.Full>(
            itemLayoutId = R.layout.item_featured_product,
            creator = { view ->
                FeaturedProductsViewHolder(
                    view,
                    RouterActionHandler(router) { item ->
                        showFeaturedProductDetailsInfo(item)
                    }
                )
            }
        )

        register<FeaturedProductItem.Compact>(
            itemLayoutId = R.layout.item_featured_froduct_compact,
            creator = { view ->
                FeaturedProductCompactViewHolder(
                    view,
                    RouterActionHandler(router) { item ->
                        showFeaturedProductDetailsInfo(item)
                    }
                )
            }
        )

        // The loading row only shows a placeholder; a CardViewHolder binds no data.
        register<LoadingItem>(
            isFullSpan = true,
            itemLayoutId = R.layout.item_loading_row,
            spanSize = DEFAULT_SPAN_COUNT,
            creator = { view -> CardViewHolder(view) }
        )

        // Header rows are told apart by the class of the data they carry.
        registerGeneric<HeaderItem<*>, CollectionTitle>(
            isFullSpan = true,
            itemLayoutId = R.layout.item_grid_title_header,
            spanSize = DEFAULT_SPAN_COUNT,
            getGenericField = { it.data },
            creator = { view ->
                GenericListViewHolder(
                    view,
                    TitleHeaderViewHolder(view)
                )
            }
        )

        // The empty header wraps a bare CardViewHolder in GenericListViewHolder, so only its
        // layout supplies content.
        registerGeneric<HeaderItem<*>, EmptyHeaderItem>(
            isFullSpan = true,
            itemLayoutId = R.layout.item_grid_empty_header,
            spanSize = DEFAULT_SPAN_COUNT,
            getGenericField = { it.data },
            creator = { view ->
                GenericListViewHolder(
                    view,
                    CardViewHolder(view)
                )
            }
        )

        // The small empty header has the same holder setup as the empty header above and differs
        // only in layout.
        registerGeneric<HeaderItem<*>, EmptySmallHeaderItem>(
            isFullSpan = true,
            itemLayoutId = R.layout.item_grid_empty_header_small,
            spanSize = DEFAULT_SPAN_COUNT,
            getGenericField = { it.data },
            creator = { view ->
                GenericListViewHolder(
                    view,
                    CardViewHolder(view)
                )
            }
        )

        // The promo header also reuses the bare CardViewHolder inside GenericListViewHolder and
        // differs only in layout.
        registerGeneric<HeaderItem<*>, PromoHeaderItem>(
            isFullSpan = true,
            itemLayoutId = R.layout.item_grid_promo_header,
            spanSize = DEFAULT_SPAN_COUNT,
            getGenericField = { it.data },
            creator = { view ->
                GenericListViewHolder(
                    view,
                    CardViewHolder(view)
                )
            }
        )

        // Only the title-only and title-with-subtitle headers get holders of their own inside the
        // GenericListViewHolder wrapper.
        registerGeneric<HeaderItem<*>, TitleWithSubtitleHeaderItem>(
            isFullSpan = true,
            itemLayoutId = R.layout.item_grid_title_with_subtitle_header,
            spanSize = DEFAULT_SPAN_COUNT,
            getGenericField = { it.data },
            creator = { view ->
                GenericListViewHolder(
                    view,
                    SubtitleHeaderViewHolder(view)
                )
            }
        )

        // GridHeaderItem is registered by its own class, not through the HeaderItem wrapper, and
        // uses EmptyHeaderHolder.
        register<GridHeaderItem>(
            isFullSpan = true,
            itemLayoutId = R.layout.item_in_grid_header,
            spanSize = DEFAULT_SPAN_COUNT,
            creator = { view -> EmptyHeaderHolder(view) }
        )

        // The empty state holder receives the not_found string resource when it is created.
        register<EmptyStateItem>(
            isFullSpan = true,
            itemLayoutId = R.layout.item_empty_state,
            spanSize = DEFAULT_SPAN_COUNT,
            creator = { view -> EmptyStateViewHolder(view, R.string.not_found) }
        )
    }

    /**
     * Each call builds a new DiffAdapter from the shared registrations. The caller supplies the
     * router and focus callback, and the pool always comes from HorizontalListAdapterCreator. For
     * example, two screens calling this get separate adapters that navigate with their own
     * routers.
     */
    fun createAdapter(
        router: Router,
        onItemFocused: (ContentIdentity) -> Unit
    ): DiffAdapter =
        adapterFactory.create(
            AdapterCreationContext(
                router = router,
                recyclerViewPool = HorizontalListAdapterCreator.recycledViewPool,
                onItemFocused = onItemFocused
            )
        )

    /**
     * Reads the factory's pool on every access. This is a different property from
     * HorizontalListAdapterCreator.recycledViewPool, which createAdapter places in the context.
     */
    val recycledViewPool: RecyclerView.RecycledViewPool
        get() = adapterFactory.recycledViewPool
}
