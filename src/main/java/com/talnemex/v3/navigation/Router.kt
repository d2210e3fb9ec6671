package com.talnemex.v3.navigation

import android.content.Intent
import android.view.View
import com.talnemex.v3.items.ApplicationItem
import com.talnemex.v3.items.CompetitionCalendarInfo
import com.talnemex.v3.items.ContentByProductSegment
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.FeaturedProductCompactItem
import com.talnemex.v3.items.FeaturedProductFullItem
import com.talnemex.v3.items.MatchHighlightItem
import com.talnemex.v3.items.NamedItem
import com.talnemex.v3.items.NewsItem
import com.talnemex.v3.items.OnAirChannelItem
import com.talnemex.v3.items.PageItem
import com.talnemex.v3.items.PlanItem
import com.talnemex.v3.items.PlayableContentInfo
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.ProfileItem
import com.talnemex.v3.items.ProgramEventInfoItem
import com.talnemex.v3.items.PromoCodeItem
import com.talnemex.v3.items.QuestionItem
import com.talnemex.v3.items.ShortBannerItem
import com.talnemex.v3.items.ShortCollectionItem
import com.talnemex.v3.items.SocialType
import com.talnemex.v3.items.TrailerItem
import com.talnemex.v3.items.payments.IndirectPaymentItem

/**
 * Each method opens one destination; parameters with null or false defaults let callers leave
 * optional state out.
 */
interface Router {
    fun externalPage(intent: Intent)

    /**
     * preferBrowser defaults to false, so asking for a browser is opt-in per call.
     */
    fun webPage(url: String, preferBrowser: Boolean = false)

    fun eulaAcceptance()

    fun signIn(phone: String? = null, returnToMainWhenCompleted: Boolean = false)

    fun signUp(phone: String? = null)

    fun createPin(enableParentalControlWhenCreated: Boolean = false)

    fun adultCheck()

    fun showSearch(query: String? = null)

    fun showMainPage()

    fun showSeriesSearchResult(query: String)

    fun showEventDetails(id: String)

    fun showChannelDetailsStub(id: String)

    fun showChannelDetails(id: String)

    fun showFavoriteChannels()

    fun showDownloads()

    fun showDownloadsSettings()

    fun showSeriesDetails(id: String)

    fun showCompetitionEventsCalendar(competitionId: String)

    /**
     * Overload of the String version for callers already holding the full calendar info.
     */
    fun showCompetitionEventsCalendar(info: CompetitionCalendarInfo)

    fun showCompetitionMatchesList(competitionId: String)

    fun showSeriesDetailsStub(id: String)

    fun showMovieDetailsStub(id: String)

    fun showMovieDetails(id: String)

    fun showMoviesSearchResult(query: String)

    fun showChannelsSearchResult(query: String)

    fun showEventsSearchResult(query: String)

    fun showEventPlayerOrDetails(item: ProgramEventInfoItem)

    fun subscriptions()

    fun showCollectionDetails(id: String)

    /**
     * Overload for callers holding the collection item rather than only its id.
     */
    fun showCollectionDetails(item: ShortCollectionItem)

    fun showArchive()

    fun showArchiveChannelPage(item: OnAirChannelItem)

    fun showFavoriteMovies()

    fun showPasswordResetPhoneConfirmByDialPage(phone: String)

    fun showPasswordResetPhoneConfirmBySmsPage(phone: String)

    /**
     * code may be null, so this page can be opened without a code.
     */
    fun showPasswordResetEnterNewPage(phone: String, code: String? = null)

    fun showWatchHistory()

    fun showAbout()

    fun showSocialSignIn(type: SocialType)

    fun showFaqSections(platform: String)

    fun showFaqSectionQuestions(platform: String, section: String)

    fun showFaqAnswer(item: QuestionItem)

    fun showFeedback()

    fun showDisableAdsProducts()

    fun showPromoProducts(promo: PromoCodeItem)

    fun showFeaturedProduct(item: FeaturedProductCompactItem)

    fun showFeaturedProduct(item: FeaturedProductFullItem)

    fun showRating()

    fun showSeriesDownloads(seriesId: String)

    fun showSeriesDownloadMode(seriesId: String)

    /**
     * tableId defaults to null, so a group table can be opened with only competition and stage
     * ids.
     */
    fun showTournamentGroupTable(
        competitionId: String,
        stageId: String,
        tableId: String? = null
    )

    fun showSignleTableStage(competitionId: String, stageId: String)

    fun showNews(news: NewsItem)

    fun playOffline(contentId: String)

    fun showPage(page: PageItem, showWelcomeFor: String? = null, clean: Boolean = false)

    fun showPageById(id: String)

    fun showProductContent(item: ContentByProductSegment)

    fun showProductDetails(id: String, promoCode: PromoCodeItem? = null)

    /**
     * Overload taking a NamedItem instead of a ContentByProductSegment.
     */
    fun showProductContent(product: NamedItem)

    fun share(message: String)

    fun showTrailerPlayer(trailer: TrailerItem)

    fun showProductsByContent(content: PlayableContentInfo)

    /**
     * promo has no default, so every caller must pass it explicitly, using null when no promo code
     * applies.
     */
    fun showPaymentMethods(product: ProductItem, plan: PlanItem, promo: PromoCodeItem?)

    fun showCurrentProfileEditor()

    fun showProfileEditor(profile: ProfileItem)

    fun showProfileCreation(bindToSwitchCode: String? = null)

    fun showPromoCode(code: String? = null)

    fun showWebPage(url: String, useBrowserIfPossible: Boolean = false)

    fun showExternalPayment(payment: IndirectPaymentItem)

    fun showCashPayment(payment: IndirectPaymentItem)

    fun showNewCardPayment(payment: IndirectPaymentItem)

    fun showMellatPaymentPage(payment: IndirectPaymentItem)

    fun showPlayer(content: ContentIdentity)

    fun showHighlight(highlight: MatchHighlightItem)

    fun showMatch(id: String)

    fun openBanner(item: ShortBannerItem)

    fun openApplication(app: ApplicationItem)

    fun resumeMain()

    fun showStub()

    /**
     * Returns a Router rather than Unit, so the next navigation call can be chained onto the
     * result, e.g. withSharedElementTransitions(views).showMovieDetails(id).
     */
    fun withSharedElementTransitions(sharedViews: List<View>): Router
}
