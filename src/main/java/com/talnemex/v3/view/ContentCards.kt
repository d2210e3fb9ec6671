/*
 * Registers the card kinds shared by the phone's lists on a diff adapter builder. Every list that
 * calls register shows banners, channels, movies, series, news and matches the same way and opens
 * them through the given router. The caller adds its own kinds before or after this call.
 */
package com.talnemex.v3.view

import com.talnemex.androidtv.holders.MatchCardViewHolder
import com.talnemex.androidtv.holders.NewsViewHolder
import com.talnemex.androidtv.utils.navigation.RouterActionHandler
import com.talnemex.difflist.DiffAdapterFactory
import com.talnemex.difflist.IdentityFactory
import com.talnemex.smartphone.R
import com.talnemex.v3.items.CardItem2
import com.talnemex.v3.items.NewsItem2
import com.talnemex.v3.items.ShortBannerItem
import com.talnemex.v3.items.ShortChannelItem
import com.talnemex.v3.items.ShortMovieItem
import com.talnemex.v3.items.ShortVodItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.BannerViewHolder
import com.talnemex.v3.viewholders.ChannelLogoViewHolder
import com.talnemex.v3.viewholders.MovieViewHolder
import com.talnemex.v3.viewholders.VodViewHolder

/**
 * The phone's content cards (banners, channels, movies, series) in a list; a card opens its content's details. News and
 * match cards are the TV's, a match's as the matches calendar shows it.
 */
object ContentCards {
    /**
     * Each click builds an identity from the item's id and hands it to the matching details
     * screen; a banner goes to the router as it is.
     */
    fun register(builder: DiffAdapterFactory.Builder<Unit>, router: Router) = with(builder) {
        register<ShortBannerItem>(R.layout.phone_item_banner) {
            BannerViewHolder(it) { item -> router.openBanner(item) }
        }
        register<ShortChannelItem>(R.layout.phone_item_channel) {
            ChannelLogoViewHolder(it) { item -> router.showChannelDetails(IdentityFactory.fromId(item.id)) }
        }
        register<ShortMovieItem>(R.layout.phone_item_vod) {
            MovieViewHolder<ShortMovieItem>(it) { item -> router.showMovieDetails(IdentityFactory.fromId(item.id)) }
        }
        // Movies and series share one card layout but use different holders and open different
        // details screens.
        register<ShortVodItem>(R.layout.phone_item_vod) {
            VodViewHolder<ShortVodItem>(it) { item -> router.showSeriesDetails(IdentityFactory.fromId(item.id)) }
        }
        register<NewsItem2>(R.layout.item_news) {
            NewsViewHolder(it, RouterActionHandler<NewsItem2>(router) { item -> showNews(IdentityFactory.fromId(item.id)) })
        }
        // Match cards open by their id directly, with no identity built.
        register<CardItem2>(R.layout.item_match_card) { MatchCardViewHolder(it, RouterActionHandler<CardItem2>(router) { card -> showMatch(card.id) }) }
    }
}
