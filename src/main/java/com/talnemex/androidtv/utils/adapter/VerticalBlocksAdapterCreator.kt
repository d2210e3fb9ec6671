/*
 * Builds the adapter for a vertical screen of rows by mapping each row item class to a layout and
 * a holder factory in one DiffAdapterFactory. Each call to create wraps a Router, a shared
 * recycled view pool and a focus callback in an AdapterCreationContext. The registration lambdas
 * read that context when they build holders. Segment-like rows route their "more" click according
 * to item kind. Collection rows build their own inner adapter, and header rows choose a layout by
 * the class of their content.
 */
package com.talnemex.androidtv.utils.adapter

import com.talnemex.androidtv.card.CardFocusHelper
import com.talnemex.androidtv.holders.BannersListViewHolder
import com.talnemex.androidtv.holders.CardItemViewHolder
import com.talnemex.androidtv.holders.CurrentProgramViewHolder
import com.talnemex.androidtv.holders.GenericListViewHolder
import com.talnemex.androidtv.holders.SegmentViewHolder
import com.talnemex.androidtv.holders.TitleHeaderViewHolder
import com.talnemex.androidtv.utils.navigation.RouterActionHandler
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.DiffAdapterFactory
import com.talnemex.difflist.holders.CardViewHolder
import com.talnemex.v3.items.SegmentItem
import com.talnemex.leanback.R
import com.talnemex.v3.items.BannerSection
import com.talnemex.v3.items.CardItem2
import com.talnemex.v3.items.CollectionItem
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.ContentItem
import com.talnemex.v3.items.ContentSegmentItem
import com.talnemex.v3.items.LoadingItem
import com.talnemex.v3.items.ProgramItem
import com.talnemex.v3.items.ShortSegmentItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.items.CollectionTitle
import com.talnemex.v3.items.EmptyHeaderItem
import com.talnemex.v3.items.HeaderItem
import com.talnemex.v3.items.PromoHeaderItem
import com.talnemex.v3.items.SegmentMoreItem

object VerticalBlocksAdapterCreator {
    /**
     * The registration lambdas read router, recyclerViewPool and onItemFocused unqualified from
     * the AdapterCreationContext, so this factory is built once for the object and reused by every
     * adapter that create makes.
     */
    private val adapterFactory = DiffAdapterFactory<AdapterCreationContext> {
        register(SegmentItem::class.java, R.layout.item_segment, defaultMaxRecycledViews, true, {
            // A collection's row (ContentSegmentItem) opens the collection from its more card; other plain rows do nothing.
            SegmentViewHolder<SegmentItem>(it,
                onMoreClick = { if (it is ContentSegmentItem) router.showCollection(it.info) },
                router = router,
                recyclerViewPool = recyclerViewPool,
                onItemFocused = onItemFocused
            )
        }, null)

        // ContentItem rows share the item_segment layout with plain segments, but their more click
        // opens the content itself through showContent rather than a collection.
        register(ContentItem::class.java, R.layout.item_segment, defaultMaxRecycledViews, true, {
            SegmentViewHolder<ContentItem>(it,
                onMoreClick = { router.showContent(it.info) },
                router = router,
                recyclerViewPool = recyclerViewPool,
                onItemFocused = onItemFocused
            )
        }, null)

        register(ShortSegmentItem::class.java, R.layout.item_segment, defaultMaxRecycledViews, true, {
            SegmentViewHolder<ShortSegmentItem>(it,
                onMoreClick = {
                    with(router) {
                        // Only these four types route anywhere; a type added to
                        // ShortSegmentItem.Type falls into the empty else branch, and its more
                        // click does nothing until a branch is added here.
                        when (it.type) {
                            ShortSegmentItem.Type.FAVORITE_CHANNELS -> showFavoriteChannels(it.info)
                            ShortSegmentItem.Type.FAVORITE_MOVIES -> showFavoriteMovies(it.info)
                            ShortSegmentItem.Type.CONTINUE_WATCHING -> showContinueWatching(it.info)
                            ShortSegmentItem.Type.USER_RECOMMENDATIONS -> showUserRecommendations(it.info)
                            else -> {
                            }//Do nothing;
                        }
                    }
                },
                router = router,
                recyclerViewPool = recyclerViewPool,
                onItemFocused = onItemFocused
            )
        }, null)

        register(CollectionItem::class.java, R.layout.item_segment, defaultMaxRecycledViews, true, {
            // Each CollectionItem holder gets its own inner DiffAdapter of match cards and more
            // cards, and this registration passes that adapter to SegmentViewHolder without
            // recyclerViewPool.
            val adapter = DiffAdapter.create {
                register(CardItem2::class.java, R.layout.item_match_card, defaultMaxRecycledViews, false, {
                    // The width is applied to the view before the holder is built, so match cards
                    // use match_card_width while the more card below uses item_poster_width.
                    HorizontalListAdapterCreator.applyItemWidth(it, R.dimen.match_card_width)
                    CardItemViewHolder(it, RouterActionHandler<CardItem2>(router) { showMatch(it.id) })
                }, null)
                // At most 5 recycled more-card views are kept, since a collection row holds far
                // fewer of them than match cards.
                register(SegmentMoreItem::class.java, R.layout.item_segment_more, 5, false, {
                    HorizontalListAdapterCreator.applyItemWidth(it, R.dimen.item_poster_width)
                    CardFocusHelper(it)
                    // Clicking the more card runs the item's own action instead of going through
                    // the router.
                    CardViewHolder<SegmentMoreItem>(it) { it.action.perform() }
                }, null)
            }

            SegmentViewHolder<CollectionItem>(it,
                onMoreClick = { router.showCollection(it.info) },
                router = router,
                onItemFocused = onItemFocused,
                adapter = adapter
            )
        }, null)

        register(ProgramItem::class.java, R.layout.item_current_program, defaultMaxRecycledViews, true, {
            CurrentProgramViewHolder(it, router)
        }, null)

        register(BannerSection::class.java, R.layout.item_banners, defaultMaxRecycledViews, true, {
            BannersListViewHolder(it, router)
        }, null)

        // Header rows share one item class and are told apart by the class of their content
        register(HeaderItem::class.java, R.layout.item_grid_title_header, defaultMaxRecycledViews, true, {
            GenericListViewHolder(it, TitleHeaderViewHolder(it))
        }, { it.item.javaClass == CollectionTitle::class.java })
        register(HeaderItem::class.java, R.layout.item_grid_empty_header, defaultMaxRecycledViews, true, {
            GenericListViewHolder(it, CardViewHolder(it))
        }, { it.item.javaClass == EmptyHeaderItem::class.java })
        register(HeaderItem::class.java, R.layout.item_grid_promo_header, defaultMaxRecycledViews, true, {
            GenericListViewHolder(it, CardViewHolder(it))
        }, { it.item.javaClass == PromoHeaderItem::class.java })

        // Loading rows need no callbacks, so a bare CardViewHolder is enough.
        register(LoadingItem::class.java, R.layout.item_loading_row, defaultMaxRecycledViews, true, { CardViewHolder(it) }, null)

    }

    /**
     * Each call returns a fresh adapter, but all adapters share
     * HorizontalListAdapterCreator.recycledViewPool, so inner row views can be recycled across
     * screens.
     */
    fun create(router: Router, onItemFocused: (ContentIdentity) -> Unit) = adapterFactory.create(AdapterCreationContext(router, HorizontalListAdapterCreator.recycledViewPool, onItemFocused))
}
