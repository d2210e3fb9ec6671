package com.talnemex.v3.navigation

import com.talnemex.difflist.IdentityFactory
import com.talnemex.difflist.WithIdAndSlug
import com.talnemex.features.featuredProducts.FeaturedProductItem
import com.talnemex.features.player.related.RelatedContentContext
import com.talnemex.features.products.ProductInfo
import com.talnemex.v3.items.CompetitionCalendarInfo
import com.talnemex.v3.items.ContentByProductSegment
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.items.EventItem
import com.talnemex.v3.items.MatchHighlightItem
import com.talnemex.v3.items.PageItem
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.PlanItem
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.PurchaseOptions
import com.talnemex.v3.items.ProfileItem
import com.talnemex.v3.items.PromoCodeItem
import com.talnemex.v3.items.QuestionItem
import com.talnemex.v3.items.ShortBannerItem
import com.talnemex.v3.items.ShortCollectionItem
import com.talnemex.v3.items.SocialType
import com.talnemex.v3.items.TrailerItem
import com.talnemex.v3.items.UserAvailabilityItem
import com.talnemex.v3.items.payments.IndirectPaymentItem
import java.util.Date

/**
 * Each method opens one destination; parameters with null or false defaults let callers leave
 * optional state out.
 */
interface Router {
    fun signIn(phone: String? = null, restorePassword: Boolean = false)

    fun signUp(regionCode: String? = null)

    fun createPin(forFadeOutStart: Boolean = false)

    /** Asks whether the viewer is of age (the answer is kept for the current profile). */
    fun adultCheck()

    /** Asks the user to accept the EULA (the licence to watch). */
    fun eulaAcceptance()

    fun showLicense() = eulaAcceptance()

    fun showSignIn() = signIn()

    fun showSearch(phrase: String? = null, yearMin: Date? = null, yearMax: Date? = null)

    fun showSeriesSearchResult(query: String, seasonMin: Long? = null, seasonMax: Long? = null)

    fun showEventDetails(id: String)

    fun showChannelDetails(idAndSlug: WithIdAndSlug, withoutTaskStack: Boolean = false)

    fun showFavoriteChannels(profileId: String? = null)

    fun showDownloads()

    fun showDownloadsSettings()

    fun showSeriesDetails(idAndSlug: WithIdAndSlug, externalLink: String? = null, externalPartner: String? = null, withoutTaskStack: Boolean = false)

    fun showCompetitionEventsCalendar(item: CompetitionCalendarInfo)

    fun showCompetitionEventsCalendar(competitionId: String)

    fun showMovieDetails(idAndSlug: WithIdAndSlug, externalLink: String? = null, externalPartner: String? = null, withoutTaskStack: Boolean = false)

    fun showMoviesSearchResult(query: String, seasonMin: Long? = null, seasonMax: Long? = null)

    fun showChannelsSearchResult(query: String)

    fun showEventsSearchResult(query: String, seasonMin: Long? = null, seasonMax: Long? = null)

    fun showEventPlayerOrDetails(item: EventItem, backToParent: Boolean = false)

    fun subscriptions()

    fun showCollectionDetails(item: ShortCollectionItem)

    fun showArchive()

    fun showFavoriteMovies(profileId: String? = null)

    fun showPasswordResetPhoneConfirmByDialPage(phone: String)

    fun showPasswordResetPhoneConfirmBySmsPage(phone: String)

    /**
     * code may be null, so this page can be opened without a code.
     */
    fun showPasswordResetEnterNewPage(phoneOrEmail: String, code: String? = null)

    fun showWatchHistory(id: String? = null)

    fun showAbout()

    fun showSocialSignIn(type: SocialType)

    fun showFaqAnswer(item: QuestionItem)

    fun showFeedback()

    fun showPromoProducts(promo: PromoCodeItem)

    fun showSeriesDownloads(seriesId: String)

    fun showSeriesDownloadMode(seriesId: String)

    /**
     * tableId defaults to null, so a group table can be opened with only competition and stage
     * ids.
     */
    fun showTournamentGroupTable(competitionId: String, stageId: String, groupId: String? = null)

    fun showSignleTableStage(competitionId: String, stageId: String)

    fun showNews(idAndSlug: WithIdAndSlug, isPlayable: Boolean = false)

    fun playOffline(identity: ContentIdentity)

    fun showPage(item: PageItem, itemHint: String? = null, withoutTaskStack: Boolean = false)

    fun showPageById(id: String)

    fun showProductContent(item: ContentByProductSegment)

    fun showProductDetails(id: String, promoCode: PromoCodeItem? = null)

    fun share(message: String)

    fun showTrailerPlayer(trailer: TrailerItem)

    fun showProductsByContent(item: ContentToPurchase)

    /**
     * promo has no default, so every caller must pass it explicitly, using null when no promo code
     * applies.
     */
    fun showPaymentMethods(product: ProductItem, plan: PlanItem, promo: PromoCodeItem?)

    fun showCurrentProfileEditor()

    fun showProfileEditor(profile: ProfileItem)

    fun showProfileCreation(withPin: String? = null)

    fun showPromoCode(code: String? = null)

    fun showExternalPayment(item: IndirectPaymentItem)

    fun showCashPayment(item: IndirectPaymentItem)

    fun showNewCardPayment(payment: IndirectPaymentItem)

    fun showMellatPaymentPage(payment: IndirectPaymentItem)

    fun showPlayer(identity: ContentIdentity, withoutTaskStack: Boolean = false, relatedContentContext: RelatedContentContext = RelatedContentContext.Empty, idAndSlug: WithIdAndSlug = IdentityFactory.fromId(identity.id))

    fun showHighlight(item: MatchHighlightItem)

    fun showMatch(id: String)

    fun openBanner(item: ShortBannerItem)

    fun resumeMain()

    fun openShortBanner(item: ShortBannerItem)

    fun disableAds()

    fun showMatchDetails(idAndSlug: WithIdAndSlug)

    fun broadcastWelcome(show: String? = null)

    fun showCurrentProfile()

    fun showUserRecommendations(productId: String? = null)

    fun ignoreId(id: String)

    fun showRentsByContent(item: ContentToPurchase, type: PaymentPlan.RentPlan.Type)

    fun showPurchaseOptionsBySeasons(item: ContentToPurchase, seasons: List<ContentToPurchase.Season>)

    fun showProductDetailsInfo(productId: String, fullScreen: Boolean = false)

    fun showOperatorPayment(item: IndirectPaymentItem)

    fun showAudioshowDownloads(idAndSlug: WithIdAndSlug)

    fun showUserConfirmationCode(phoneOrEmail: String, password: String, isRegistration: Boolean = false, activateSignUpAndGoToConfirmationPage: Boolean = false, usernameType: UserAvailabilityItem.Type? = null)

    fun showPasswordResetPage(phoneOrEmail: String)

    fun showCompetitionMatches(competitionId: String)

    fun showProductPurchaseFlow(productId: String, promoCode: PromoCodeItem? = null, hasFreeTrial: Boolean = false)

    fun shareText(shareText: String)

    fun showUserPurchases()

    fun showRentsByContent(item: ContentToPurchase, rentPlan: PaymentPlan.RentPlan)

    fun showFeaturedProductDetailsInfo(item: FeaturedProductItem, fullScreen: Boolean = false)

    fun showSignUpWeb()

    fun showAudioshowDetails(idAndSlug: WithIdAndSlug)

    fun openMarket()

    fun showUserConfirmationCall(phone: String, password: String)

    fun openUrlExternal(url: String, fallback: Boolean = false)

    fun openUrl(url: String, fallback: Boolean = false)

    fun showUserNotConfirmed(phoneOrEmail: String, password: String, usernameType: UserAvailabilityItem.Type)

    fun showSubscriptions()

    fun showChangePin()

    fun showSeriesDetailsByEpisodeId(idAndSlug: WithIdAndSlug, useV3: Boolean = false, withoutTaskStack: Boolean = false)

    fun showCollectionDetailsById(idAndSlug: WithIdAndSlug)

    fun showProductDescription(product: ProductInfo)

    fun sendBroadcastId(id: String)

    fun showAudioShowsSearchResult(query: String, seasonMin: Long? = null, seasonMax: Long? = null)

    fun showInvoicePayment(item: IndirectPaymentItem)

    fun showHome()

    fun showDefault()

    fun showContent(identity: ContentIdentity, withoutTaskStack: Boolean = false)

    /** The sign-in page with [phone] filled in. */
    fun openPhoneInput(phone: String)

    /** Leaves the current page. */
    fun goBack()

    /** The confirmation of a password reset, by SMS code or by call as configured. */
    fun openPhoneVerification(phone: String)

    fun openSignUp(phoneOrEmail: String, usernameType: UserAvailabilityItem.Type)

    /** The sign-in page with [username] filled in. */
    fun openUsernameLogin(username: String)

    /** Plays or shows [identity] (a channel, event, watched movie, ...); [position] and [ref] are the list place and item it was opened from. */
    fun openContent(identity: ContentIdentity, position: Int? = null, ref: Any? = null) = showContent(identity)

    /** The search widget's picks: a found content opens as its card does. */
    fun openMovie(item: WithIdAndSlug) = showContent(ContentIdentity.movie(item.id))

    fun openSeries(item: WithIdAndSlug) = showContent(ContentIdentity.series(item.id))

    fun openChannel(item: WithIdAndSlug) = showContent(ContentIdentity.channel(item.id))

    fun openAudioshow(item: WithIdAndSlug) = showContent(ContentIdentity.audioshow(item.id))

    fun openProgramEvent(id: String) = showContent(ContentIdentity.event(id))

    /** A radio station plays as a channel. */
    fun openRadioStation(id: String) = showContent(ContentIdentity.channel(id))

    fun showSearchResults(query: String) = showSearch(query)

    fun showCollection(item: ShortCollectionItem) = showCollectionDetails(item)

    fun showContinueWatching(profileId: String? = null) = showWatchHistory(profileId)

    /** Plays the channel opened by its number on the remote; [channelRelatedInfo] is the channel found. */
    fun openContent(identity: ContentIdentity, channelRelatedInfo: com.talnemex.v3.items.ShortChannelItem?) = showContent(identity)

    /** Tells that the profile called [name] became current after a profile key was pressed. */
    fun selectProfile(name: String?)

    /** A profile key no profile is bound to: lets the user pick the profile for [switchCode]. */
    fun requestProfileSwitch(switchCode: String)

    /** The details (editor) of [profile]. */
    fun openProfile(profile: ProfileItem) = showProfileEditor(profile)

    /** This router, with [views] as the shared elements of the pages it opens. */
    fun withTransitionViews(views: List<android.view.View>): Router = this

    /** A purchase opened with [views] as its shared elements: the router that opens it. */
    fun createTransitionOptions(views: List<android.view.View>): Router = withTransitionViews(views)

    /** Closes the current screen; [success] tells the screen that opened it whether its task was done. */
    fun closeScreen(success: Boolean = false)

    /** The profile [profileId] was saved (created, edited, or deleted when null): tells the screen that opened the editor. */
    fun onProfileSaved(profileId: String?)

    /** How [item] can be had when it has several purchase [options]. */
    fun openPurchaseOptions(item: ContentToPurchase, options: PurchaseOptions)
}
