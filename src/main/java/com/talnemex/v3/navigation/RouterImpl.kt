/*
 * Turns each navigation request of the Router interface into one of a few actions: a page request
 * to PageNavigator with a page key, an argument Bundle and an optional analytics pair of resource
 * type and id or slug, an Android Intent started from an activity, a local broadcast, or finishing
 * the activity with a result. Most page requests go through showPageInternal, which runs the
 * caller's block to fill the Bundle and then adds the transition bundle held by this instance. The
 * calls that go straight to PageNavigator.showPage carry no transition bundle. Banner, content and
 * payment links are split between a browser or external app and in-app pages or the deeplink
 * handler, and an analytics event is sent when a banner or external content link is taken.
 * withTransitionViews returns a new router whose showPageInternal requests carry the transition
 * names of the given views.
 */
package com.talnemex.v3.navigation

import com.talnemex.utils.ConfigManager
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import com.talnemex.pagemanager.PageNavigator
import com.talnemex.leanback.R
import androidx.core.os.bundleOf
import com.talnemex.analytics.AnalyticsEvents
import com.talnemex.analytics.AnalyticsTracker
import com.talnemex.analytics.ResourceType
import com.talnemex.analytics.toAnalytics
import com.talnemex.api.Ntp
import com.talnemex.app.IntentActions
import com.talnemex.app.Page
import com.talnemex.deeplink.Deeplink
import com.talnemex.difflist.IdentityFactory
import com.talnemex.difflist.WithIdAndSlug
import com.talnemex.externallink.UrlContentHelper
import com.talnemex.features.featuredProducts.FeaturedProductItem
import com.talnemex.features.player.related.RelatedContentContext
import com.talnemex.features.products.ProductInfo
import com.talnemex.libcommonutils.AnalyticsSender
import com.talnemex.utils.BroadcastSender
import com.talnemex.utils.lifecycle.LastStartedActivityLink
import com.talnemex.v3.entities.utils.AuthStatus
import com.talnemex.v3.items.CompetitionCalendarInfo
import com.talnemex.v3.items.ContentByProductSegment
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.items.EventItem
import com.talnemex.v3.items.EventType
import com.talnemex.v3.items.MatchHighlightItem
import com.talnemex.v3.items.PageItem
import com.talnemex.v3.items.PlanItem
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.PurchaseOptions
import com.talnemex.v3.items.PaymentPlan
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

class RouterImpl @JvmOverloads constructor(
    private val activity: Activity,
    private val useStubsForContent: Boolean = false,
    private val transitionArgs: Bundle? = null
) : Router {
    companion object {
        /**
         * Schemes whose banner links go to the browser. Any other scheme, or a link with no scheme
         * at all, goes to the deeplink handler.
         */
        private val webSchemes = listOf("http", "https")
    }

    override fun openShortBanner(item: ShortBannerItem) {
        // A null or empty link yields null, so the banner click does nothing and no analytics
        // event is sent.
        val urlString = item.link?.takeIf { it.isNotEmpty() }
        if (urlString != null) {
            // The click is recorded before the link is opened, so it is counted even when opening
            // it fails.
            AnalyticsSender.send(AnalyticsEvents.bannerClick(item.id, item.name, false))
            val uri = Uri.parse(urlString)
            // Uri.getScheme returns null for a link without a scheme. listOf(...).contains(null)
            // is false, so such a link takes the deeplink branch.
            if (webSchemes.contains(uri.scheme)) {
                openInBrowser(uri)
            } else {
                // Only deeplink banners get this extra tracker event; browser banners get the
                // bannerClick event alone.
                AnalyticsTracker.trackEvent("Deeplink", "banner", uri)
                handleDeeplink(uri)
            }
        }
    }

    override fun disableAds() {
        PageNavigator.showPage(Page.DISABLE_ADS)
    }

    override fun showMatchDetails(idAndSlug: WithIdAndSlug) {
        showPageWithContentId(
            Page.MATCH_DETAILS,
            idAndSlug.id,
            ResourceType.MATCH to idAndSlug.slug
        )
    }

    override fun showMovieDetails(idAndSlug: WithIdAndSlug, externalLink: String?, externalPartner: String?, withoutTaskStack: Boolean) {
        // Thanks to the short-circuit, tryOpenContentLink runs only for a non-null link. The
        // in-app details page opens when there is no link or when the helper returns false. When
        // the helper returns true, only the external-open analytics event is sent.
        if (externalLink == null || !UrlContentHelper.tryOpenContentLink(activity, externalLink, externalPartner)) {
            // The stub page replaces the real details page for the whole router when
            // useStubsForContent was set at construction.
            val page = if (useStubsForContent) Page.MOVIE_DETAILS_STUB else Page.MOVIE_DETAILS
            showPageWithContentId(page, idAndSlug.id, ResourceType.MOVIE to idAndSlug.slug, withoutTaskStack)
        } else {
            AnalyticsSender.send(
                AnalyticsEvents.externalLinkOpen(ResourceType.MOVIE, idAndSlug.id, externalLink)
            )
        }
    }

    override fun showSeriesDetails(idAndSlug: WithIdAndSlug, externalLink: String?, externalPartner: String?, withoutTaskStack: Boolean) {
        // Same rule as showMovieDetails: with no link, or when the external open fails, the series
        // page opens. When the link opens, only the analytics event is sent.
        if (externalLink == null || !UrlContentHelper.tryOpenContentLink(activity, externalLink, externalPartner)) {
            val page = if (useStubsForContent) Page.SERIAL_DETAILS_STUB else Page.SERIAL_DETAILS
            showPageWithContentId(page, idAndSlug.id, ResourceType.SERIES to idAndSlug.slug, withoutTaskStack)
        } else {
            AnalyticsSender.send(
                AnalyticsEvents.externalLinkOpen(ResourceType.SERIES, idAndSlug.id, externalLink)
            )
        }
    }

    override fun broadcastWelcome(show: String?) {
        // Sent as a broadcast with action Page.SHOW_WELCOME rather than as a page request, so
        // receivers of that action handle it. The extra may be null.
        BroadcastSender.getInstance().send(Intent(Page.SHOW_WELCOME).apply {
            putExtra("show_welcome_for", show)
        })
    }

    override fun resumeMain() {
        PageNavigator.showPage(Page.RESUME_MAIN)
    }

    override fun showCompetitionEventsCalendar(item: CompetitionCalendarInfo) {
        // This overload passes the whole calendar object under "item". The String overload below
        // passes only "id" to the same page.
        showPageInternal(Page.COMPETITION_EVENTS) {
            putSerializable("item", item)
        }
    }

    override fun showTournamentGroupTable(competitionId: String, stageId: String, groupId: String?) {
        showPageInternal(Page.COMPETITION_TABLES) {
            putString("competition_id", competitionId)
            putString("stage_id", stageId)
            // group_id may be null, in which case the stored value is null.
            putString("group_id", groupId)
        }
    }

    override fun showCurrentProfile() {
        showPageInternal(Page.CURRENT_PROFILE)
    }

    override fun showSignleTableStage(competitionId: String, stageId: String) {
        showPageInternal(Page.SINGLE_STAGE_TABLE) {
            putString("competition_id", competitionId)
            putString("stage_id", stageId)
        }
    }

    override fun showTrailerPlayer(trailer: TrailerItem) {
        showPageInternal(
            Page.TRAILER,
            pair = ResourceType.TRAILER to trailer.slug
        ) {
            putSerializable("item", trailer)
        }
    }

    override fun createPin(forFadeOutStart: Boolean) {
        showPageInternal(Page.CREATE_PIN) { }
    }

    override fun adultCheck() = showPageInternal(Page.ARE_YOU_ADULT)

    override fun eulaAcceptance() = showPageInternal(Page.EULA_ACCEPTANCE)

    override fun showUserRecommendations(productId: String?) {
        showPageInternal(Page.USER_RECOMMENDATIONS) {
            putString("product_id", productId)
        }
    }

    override fun ignoreId(id: String) {
    }

    override fun showMoviesSearchResult(query: String, seasonMin: Long?, seasonMax: Long?) {
        // The movie, event, audio show and series search results all use the same argument keys:
        // "query", "season_min" and "season_max". A null season bound is stored as null.
        showPageInternal(Page.SEARCH_MOVIES_LIST) {
            putString("query", query)
            putSerializable("season_min", seasonMin)
            putSerializable("season_max", seasonMax)
        }
    }

    override fun showPromoProducts(promo: PromoCodeItem) {
        showPageInternal(Page.PROMO_PRODUCTS) {
            putSerializable("item", promo)
        }
    }

    override fun showEventPlayerOrDetails(item: EventItem, backToParent: Boolean) {
        // The event's phase is judged against Ntp time from the application context, not the
        // device clock.
        val now = Date(Ntp.getInstance(activity.applicationContext).currentTimeMillis)
        // withCurrentTime gives a view of the event at that moment. A catch-up or currently
        // running event goes straight to the player with showPlayer's remaining defaults. Any
        // other type opens event details keyed by item.id, and the id also serves as the analytics
        // value.
        when (item.withCurrentTime(now).type) {
            EventType.CATCHUP, EventType.CURRENT -> showPlayer(item.identity)
            else -> showPageInternal(
                Page.EVENT_DETAILS,
                pair = ResourceType.EVENT to item.id
            ) {
                putString("id", item.id)
                putBoolean("back_to_parent", backToParent)
            }
        }
    }

    override fun showEventDetails(id: String) {
        showPageWithContentId(Page.EVENT_DETAILS, id, ResourceType.EVENT to id)
    }

    override fun showSeriesDownloads(seriesId: String) {
        showPageInternal(Page.DOWNLOADED_EPISODES) {
            putString("id", seriesId)
        }
    }

    override fun showSeriesDownloadMode(seriesId: String) {
        showPageInternal(Page.DOWNLOAD_SERIES) {
            putString("id", seriesId)
        }
    }

    override fun showProductContent(item: ContentByProductSegment) {
        // The when is used as an expression over the enum, so it must be exhaustive. Adding a
        // segment type stops compilation until a page key is chosen for it here.
        val pageKey = when (item.type) {
            ContentByProductSegment.Type.MOVIES -> Page.MOVIES_BY_PRODUCT
            ContentByProductSegment.Type.SERIES -> Page.SERIES_BY_PRODUCT
            ContentByProductSegment.Type.CHANNELS -> Page.CHANNELS_BY_PRODUCT
        }
        showPageInternal(pageKey) {
            putSerializable("item", item.params)
        }
    }

    override fun showRentsByContent(
        item: ContentToPurchase,
        type: PaymentPlan.RentPlan.Type
    ) {
        // This overload sends the rent "type". The overload further down sends a whole "plan" to
        // the same RENT_DETAILS page, so that page receives one key or the other.
        showPageInternal(Page.RENT_DETAILS) {
            putSerializable("item", item)
            putSerializable("type", type)
        }
    }

    override fun showProfileEditor(profile: ProfileItem) {
        showPageInternal(Page.EDIT_PROFILE) {
            putSerializable("item", profile)
        }
    }

    override fun showPurchaseOptionsBySeasons(
        item: ContentToPurchase,
        seasons: List<ContentToPurchase.Season>
    ) {
        showPageInternal(Page.SEASONS_PURCHASES) {
            putSerializable("item", item)
            // The list is copied into an ArrayList because putSerializable needs a Serializable
            // value and ArrayList is one.
            putSerializable("seasons", ArrayList(seasons))
        }
    }

    override fun showProductDetailsInfo(productId: String, fullScreen: Boolean) {
        showPageInternal(Page.PRODUCT_DETAILS_INFO) {
            putString("id", productId)
            putBoolean("full_screen", fullScreen)
        }
    }

    override fun showDownloads() {
        showPageInternal(Page.DOWNLOADS)
    }

    override fun showOperatorPayment(item: IndirectPaymentItem) {
        // This one and the cash, invoice and new-card payments name their own page.
        // showExternalPaymentInternal still sends an item marked external to the browser.
        showExternalPaymentInternal(item, Page.PAYMENT_OPERATOR)
    }

    override fun showAudioshowDownloads(idAndSlug: WithIdAndSlug) {
        showPageInternal(
            Page.DOWNLOADED_AUDIOSHOW,
            pair = ResourceType.AUDIOSHOW to idAndSlug.slug
        ) {
            // The analytics pair carries the slug, while the Bundle carries the id.
            putString("id", idAndSlug.id)
        }
    }

    override fun showPasswordResetEnterNewPage(phoneOrEmail: String, code: String?) {
        showPageInternal(Page.RESET_PASSWORD_ENTER_NEW) {
            putString("phone_or_email", phoneOrEmail)
            putString("code", code)
        }
    }

    override fun showUserConfirmationCode(
        phoneOrEmail: String,
        password: String,
        isRegistration: Boolean,
        activateSignUpAndGoToConfirmationPage: Boolean,
        usernameType: UserAvailabilityItem.Type?
    ) {
        showPageInternal(Page.CONFIRM_USER_CODE) {
            putString("phone_or_email", phoneOrEmail)
            putString("password", password)
            putBoolean("is_registration", isRegistration)
            putBoolean("activate_sign_up", activateSignUpAndGoToConfirmationPage)
            putSerializable("username_type", usernameType)
        }
    }

    override fun signIn(phone: String?, restorePassword: Boolean) {
        showPageInternal(Page.SIGN_IN) {
            putString("phone", phone)
            putBoolean("restore_password", restorePassword)
        }
    }

    override fun showEventsSearchResult(query: String, seasonMin: Long?, seasonMax: Long?) {
        showPageInternal(Page.SEARCH_ONLINE_EVENTS_LIST) {
            putString("query", query)
            putSerializable("season_min", seasonMin)
            putSerializable("season_max", seasonMax)
        }
    }

    override fun showDownloadsSettings() {
        showPageInternal(Page.DOWNLOADS_SETTINGS)
    }

    override fun showPasswordResetPage(phoneOrEmail: String) {
        showPageInternal(Page.RESET_PASSWORD) {
            putString("phone_or_email", phoneOrEmail)
        }
    }

    override fun showProfileCreation(withPin: String?) {
        showPageInternal(Page.NEW_PROFILE) {
            putString("with_pin", withPin)
        }
    }

    override fun showWatchHistory(id: String?) {
        showPageInternal(Page.CONTINUE_WATCHING) {
            putString("id", id)
        }
    }

    override fun showHighlight(item: MatchHighlightItem) {
        // A prebuilt Bundle is passed as args instead of a block. showPageInternal still adds
        // "transition" to it.
        showPageInternal(Page.HIGHLIGHT, bundleOf("item" to item))
    }

    override fun showCompetitionEventsCalendar(competitionId: String) {
        showPageInternal(Page.COMPETITION_EVENTS) {
            putString("id", competitionId)
        }
    }

    override fun showCompetitionMatches(competitionId: String) {
        // Only the id and without_task_stack=false are sent, with no analytics pair.
        showPageWithContentId(Page.COMPETITION_MATCHES, competitionId)
    }

    override fun showProductPurchaseFlow(
        productId: String,
        promoCode: PromoCodeItem?,
        hasFreeTrial: Boolean
    ) {
        showPageInternal(Page.PRODUCT_PURCHASE_FLOW) {
            putString("id", productId)
            putBoolean("has_free_trial", hasFreeTrial)
            putSerializable("promo_code", promoCode)
        }
    }

    override fun showPlayer(
        identity: ContentIdentity,
        withoutTaskStack: Boolean,
        relatedContentContext: RelatedContentContext,
        idAndSlug: WithIdAndSlug
    ) {
        // The analytics type comes from the identity while the value is the slug of idAndSlug, so
        // the two parameters are expected to describe the same content.
        showPageInternal(
            Page.MAIN_PLAYER,
            pair = identity.type.toAnalytics() to idAndSlug.slug
        ) {
            putSerializable("item", identity)
            putBoolean("without_task_stack", withoutTaskStack)
            putSerializable("related_content_context", relatedContentContext)
        }
    }

    override fun playOffline(identity: ContentIdentity) {
        // Offline playback reports the identity's id as the analytics value, not a slug.
        showPageInternal(
            Page.OFFLINE_PLAYER,
            pair = identity.type.toAnalytics() to identity.id
        ) {
            putSerializable("item", identity)
        }
    }

    override fun shareText(shareText: String) {
        val sendIntent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, shareText)
        }
        // The chooser title comes from R.string.share_via in this router's activity.
        val chooser = Intent.createChooser(sendIntent, activity.getString(R.string.share_via))
        // The chooser starts from the last started activity, not from this router's activity. When
        // getActivity() returns null, nothing is shown and no error is raised.
        LastStartedActivityLink.getActivity()?.startActivity(chooser)
    }

    override fun showFaqAnswer(item: QuestionItem) {
        showPageInternal(Page.ANSWER) {
            putSerializable("item", item)
        }
    }

    override fun showPage(item: PageItem, itemHint: String?, withoutTaskStack: Boolean) {
        // The page key and the analytics pair both come from the PageItem itself, so one method
        // serves any page the item describes.
        showPageInternal(
            item.key,
            pair = item.resourceType to item.resourceId
        ) {
            putSerializable("item", item)
            putBoolean("without_task_stack", withoutTaskStack)
            putString("item_hint", itemHint)
        }
    }

    override fun showUserPurchases() {
        showPageInternal(Page.USER_PURCHASES)
    }

    override fun showRentsByContent(item: ContentToPurchase, rentPlan: PaymentPlan.RentPlan) {
        showPageInternal(Page.RENT_DETAILS) {
            putSerializable("item", item)
            putSerializable("plan", rentPlan)
        }
    }

    override fun showFavoriteMovies(profileId: String?) {
        showPageInternal(Page.FAVORITE_MOVIES) {
            putString("profile_id", profileId)
        }
    }

    override fun showFeaturedProductDetailsInfo(item: FeaturedProductItem, fullScreen: Boolean) {
        // Same page as showProductDetailsInfo, but the whole featured item goes under "item" in
        // place of an "id".
        showPageInternal(Page.PRODUCT_DETAILS_INFO) {
            putSerializable("item", item)
            putBoolean("full_screen", fullScreen)
        }
    }

    override fun openPurchaseOptions(item: ContentToPurchase, options: PurchaseOptions) {
        showPageInternal(Page.CONTENT_PURCHASE_OPTIONS) {
            putSerializable("item", item)
            putSerializable("options", options)
        }
    }

    override fun showProductsByContent(item: ContentToPurchase) {
        showPageInternal(Page.PRODUCT_BY_CONTENT) {
            putSerializable("item", item)
        }
    }

    override fun showPromoCode(code: String?) {
        showPageInternal(Page.PROMO_CODE) {
            putString("promo_code", code)
        }
    }

    override fun showFeedback() {
        PageNavigator.showPage(Page.FEEDBACK)
    }

    override fun showSocialSignIn(type: SocialType) {
        // Goes straight to PageNavigator, so no "transition" bundle is attached. The same holds
        // for disableAds, resumeMain, showFeedback, showArchive, showChangePin and showAbout.
        PageNavigator.showPage(
            Page.SOCIAL_SIGN_IN,
            args = bundleOf("type" to type)
        )
    }

    override fun showSignUpWeb() {
        showPageInternal(Page.SIGN_UP_WEB)
    }

    override fun showAudioshowDetails(idAndSlug: WithIdAndSlug) {
        showPageInternal(
            Page.AUDIOSHOW_DETAILS,
            pair = ResourceType.AUDIOSHOW to idAndSlug.slug
        ) {
            putString("id", idAndSlug.id)
        }
    }

    override fun openMarket() {
        val pkg = activity.packageName
        // The store uri is built from this app's own package name.
        val uri = Uri.parse("market://details?id=$pkg")
        // NO_HISTORY keeps the store activity out of the back stack. NEW_DOCUMENT together with
        // MULTIPLE_TASK starts it in a task separate from the app.
        val intent = Intent(Intent.ACTION_VIEW, uri).apply {
            flags = Intent.FLAG_ACTIVITY_NO_HISTORY or
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        }

        // If no activity handles the market: scheme, ActivityNotFoundException is thrown and the
        // web store page for the same package is opened instead, without the flags.
        try {
            activity.startActivity(intent)
        } catch (exception: ActivityNotFoundException) {
            activity.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=$pkg"))
            )
        }
    }

    override fun showNews(idAndSlug: WithIdAndSlug, isPlayable: Boolean) {
        showPageInternal(
            if (isPlayable) Page.NEWS_PLAYABLE else Page.NEWS_DETAILS,
            pair = ResourceType.NEWS to idAndSlug.slug
        ) {
            // The id is wrapped as a news ContentIdentity. isPlayable only picks which of the two
            // pages receives it.
            putSerializable("item", ContentIdentity.news(idAndSlug.id))
        }
    }

    override fun showSearch(phrase: String?, yearMin: Date?, yearMax: Date?) {
        showPageInternal(Page.SEARCH) {
            putString("query", phrase)
            putSerializable("year_min", yearMin)
            putSerializable("year_max", yearMax)
        }
    }

    override fun showUserConfirmationCall(phone: String, password: String) {
        showPageInternal(Page.CONFIRM_USER_CALL) {
            putString("phone", phone)
            putString("password", password)
        }
    }

    override fun openUrlExternal(url: String, fallback: Boolean) {
        UrlContentHelper.openUrl(activity, url, fallback)
    }

    override fun openUrl(url: String, fallback: Boolean) {
        UrlContentHelper.openUrl(activity, url, fallback)
    }

    override fun showArchive() {
        PageNavigator.showPage(Page.ARCHIVE)
    }

    override fun showUserNotConfirmed(
        phoneOrEmail: String,
        password: String,
        usernameType: UserAvailabilityItem.Type
    ) {
        showPageInternal(Page.SIGN_IN_USER_NOT_CONFIRMED) {
            putString("phone_or_email", phoneOrEmail)
            putString("password", password)
            putSerializable("username_type", usernameType)
        }
    }

    override fun showSubscriptions() {
        showPageInternal(Page.SUBSCRIPTIONS)
    }

    override fun showChangePin() {
        val bundle = Bundle()
        bundle.putBoolean("start_with_password", true)
        PageNavigator.showPage(Page.CHANGE_PIN, args = bundle)
    }

    override fun showSeriesDetailsByEpisodeId(idAndSlug: WithIdAndSlug, useV3: Boolean, withoutTaskStack: Boolean) {
        // Unlike showSeriesDetails, the id goes under "episode_id", so the series page has to
        // resolve the series from the episode.
        val page = if (useStubsForContent) Page.SERIAL_DETAILS_STUB else Page.SERIAL_DETAILS
        showPageInternal(
            page,
            pair = ResourceType.SERIES to idAndSlug.slug
        ) {
            // The slug only feeds the analytics pair. The id here is an episode id.
            putString("episode_id", idAndSlug.id)
            putBoolean("use_v3", useV3)
            putBoolean("without_task_stack", withoutTaskStack)
        }
    }

    override fun showPasswordResetPhoneConfirmByDialPage(phone: String) {
        showPageInternal(Page.RESET_PASSWORD_CONFIRM_DIAL) {
            putString("phone", phone)
        }
    }

    override fun showCollectionDetailsById(idAndSlug: WithIdAndSlug) {
        showPageWithContentId(
            Page.COLLECTION_DETAILS,
            idAndSlug.id,
            ResourceType.COLLECTION to idAndSlug.slug
        )
    }

    override fun showCollectionDetails(item: ShortCollectionItem) {
        showPageInternal(
            Page.COLLECTION_DETAILS,
            pair = ResourceType.COLLECTION to item.slug
        ) {
            putSerializable("item", item)
        }
    }

    override fun showProductDescription(product: ProductInfo) {
        showPageInternal(Page.PRODUCT_DESCRIPTION) {
            putSerializable("item", product)
        }
    }

    override fun sendBroadcastId(id: String) {
        // Broadcast with action Page.ID_BROADCAST, carrying the id as its only extra.
        BroadcastSender.getInstance().send(Intent(Page.ID_BROADCAST).apply {
            putExtra("id", id)
        })
    }

    override fun showCashPayment(item: IndirectPaymentItem) {
        showExternalPaymentInternal(item, Page.PAYMENT_CASH)
    }

    override fun showExternalPayment(item: IndirectPaymentItem) {
        // paymentId stays null, so the payment always goes to the browser, whatever isExternal
        // says.
        showExternalPaymentInternal(item)
    }

    override fun showChannelsSearchResult(query: String) {
        showPageInternal(Page.SEARCH_CHANNELS_LIST) {
            putString("query", query)
        }
    }

    override fun showAudioShowsSearchResult(query: String, seasonMin: Long?, seasonMax: Long?) {
        showPageInternal(Page.SEARCH_AUDIOSHOWS_LIST) {
            putString("query", query)
            putSerializable("season_min", seasonMin)
            putSerializable("season_max", seasonMax)
        }
    }

    override fun showSeriesSearchResult(query: String, seasonMin: Long?, seasonMax: Long?) {
        showPageInternal(Page.SEARCH_SERIALS_LIST) {
            putString("query", query)
            putSerializable("season_min", seasonMin)
            putSerializable("season_max", seasonMax)
        }
    }

    override fun showAbout() {
        PageNavigator.showPage(Page.ABOUT)
    }

    override fun showFavoriteChannels(profileId: String?) {
        showPageInternal(Page.FAVORITE_CHANNELS) {
            putString("profile_id", profileId)
        }
    }

    override fun showChannelDetails(idAndSlug: WithIdAndSlug, withoutTaskStack: Boolean) {
        val page = if (useStubsForContent) Page.CHANNEL_DETAILS_STUB else Page.CHANNEL_DETAILS
        // Same stub switch as movies and series, with without_task_stack passed through to the
        // page.
        showPageWithContentId(page, idAndSlug.id, ResourceType.CHANNEL to idAndSlug.slug, withoutTaskStack)
    }

    override fun signUp(regionCode: String?) {
        showPageInternal(Page.SIGN_UP) {
            putString("region_code", regionCode)
        }
    }

    override fun showInvoicePayment(item: IndirectPaymentItem) {
        showExternalPaymentInternal(item, Page.PAYMENT_INVOICE)
    }

    fun showPasswordResetPhoneConfirmByCodePage(phoneOrEmail: String, usernameType: UserAvailabilityItem.Type) {
        showPageInternal(Page.RESET_PASSWORD_CONFIRM_CODE) {
            putString("phone_or_email", phoneOrEmail)
            putSerializable("username_type", usernameType)
        }
    }

    override fun showHome() = showPageInternal(Page.HOME)

    override fun showDefault() = showPageInternal(Page.LOAD_AND_SHOW_MAIN)

    /**
     * Opens the loading page, which receives only the page id.
     */
    override fun showPageById(id: String) = showPageInternal(Page.LOAD_AND_SHOW_PAGE) { putString("id", id) }

    /**
     * Same page and keys as showPlayer but without an analytics pair or a related-content context.
     */
    override fun showContent(identity: ContentIdentity, withoutTaskStack: Boolean) = showPageInternal(Page.MAIN_PLAYER) {
        putSerializable("item", identity)
        putBoolean("without_task_stack", withoutTaskStack)
    }

    override fun openBanner(item: ShortBannerItem) = openShortBanner(item)

    override fun share(message: String) = shareText(message)

    override fun showCurrentProfileEditor() = showCurrentProfile()

    /**
     * The match is built from the id alone via IdentityFactory and then follows showMatchDetails.
     */
    override fun showMatch(id: String) = showMatchDetails(IdentityFactory.fromId(id))

    override fun subscriptions() = showSubscriptions()

    /**
     * hasFreeTrial is not passed, so the default declared for showProductPurchaseFlow applies.
     */
    override fun showProductDetails(id: String, promoCode: PromoCodeItem?) = showProductPurchaseFlow(id, promoCode)

    /**
     * The page key is an intent action constant, not a Page constant. promo may be null.
     */
    override fun showPaymentMethods(product: ProductItem, plan: PlanItem, promo: PromoCodeItem?) =
        showPageInternal(IntentActions.ACTION_PAYMENT_METHODS) {
            putSerializable("product", product)
            putSerializable("plan", plan)
            putSerializable("promo_code", promo)
        }

    override fun showNewCardPayment(payment: IndirectPaymentItem) = showExternalPaymentInternal(payment, Page.PAYMENT_NEW_CARD)

    // No page of its own: opened in the browser
    override fun showMellatPaymentPage(payment: IndirectPaymentItem) = showExternalPaymentInternal(payment)

    /**
     * The username type is derived from the phone string and passed on with it to the
     * code-confirmation page.
     */
    override fun showPasswordResetPhoneConfirmBySmsPage(phone: String) =
        showPasswordResetPhoneConfirmByCodePage(phone, com.talnemex.utils.AnalyticsTracker.typeOf(phone))

    /**
     * Passes the uri to the deeplink handler.
     */
    private fun handleDeeplink(uri: Uri) {
        Deeplink.handle(uri, this)
    }

    private fun openInBrowser(uri: Uri) {
        // Goes through openUrlExternal with its default fallback argument.
        openUrlExternal(uri.toString())
    }

    private fun tryOpenExternal(url: String, errorMessage: () -> String): Boolean {
        // Returns the helper's result unchanged. The message lambda runs only when opening fails,
        // so its strings are looked up just for the toast.
        return UrlContentHelper.tryOpen(activity, url).also { isSuccess ->
            if (!isSuccess) {
                Toast.makeText(activity, errorMessage(), Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Example: showNewCardPayment with an item whose isExternal is false opens PAYMENT_NEW_CARD
     * with the item. The same call with isExternal true opens item.url in the browser.
     * showExternalPayment and showMellatPaymentPage pass no page, so they always use the browser.
     */
    private fun showExternalPaymentInternal(item: IndirectPaymentItem, paymentId: String? = null) {
        // Payments without their own page are opened in the browser
        if (item.isExternal || paymentId == null) {
            // The return value is not used. On failure the toast points the user to the web
            // address in R.string.web_url.
            tryOpenExternal(item.url) {
                // The toast text is R.string.payment_message_external_browser with
                // R.string.web_url filled into it.
                activity.getString(
                    R.string.payment_message_external_browser,
                    activity.getString(R.string.web_url)
                )
            }
        } else {
            showPageInternal(paymentId) {
                putSerializable("item", item)
            }
        }
    }

    /**
     * args defaults to a new Bundle on every call, because Kotlin evaluates the default per call,
     * so requests never share argument state unless a caller passes its own Bundle.
     */
    private fun showPageInternal(
        key: String,
        args: Bundle = Bundle(),
        pair: Pair<ResourceType, String?>? = null,
        block: Bundle.() -> Unit = {}
    ) {
        // The block runs before "transition" is added, so a block that wrote "transition" itself
        // would be overwritten.
        args.block()
        // When this router has no transition args, putBundle stores a null value under
        // "transition".
        args.putBundle("transition", transitionArgs)
        // The analytics pair goes as data beside the arguments, not inside them. A null pair sends
        // no resource info.
        PageNavigator.showPage(key, args = args, data = pair)
    }

    /**
     * Shared by detail pages that need only an id. withoutTaskStack defaults to false, so callers
     * that omit it still send the key.
     */
    private fun showPageWithContentId(
        page: String,
        id: String,
        pair: Pair<ResourceType, String?>? = null,
        withoutTaskStack: Boolean = false
    ) {
        // The id is always stored under "id", whichever page is opened.
        showPageInternal(page, pair = pair) {
            putString("id", id)
            putBoolean("without_task_stack", withoutTaskStack)
        }
    }

    /**
     * Also used by openUsernameLogin, which passes a username in place of the phone.
     */
    override fun openPhoneInput(phone: String) {
        showPageInternal(Page.SIGN_IN) {
            putString("phone", phone)
        }
        // The sign-in page is requested first and then this activity is finished, so the user
        // cannot come back to the current screen.
        activity.finish()
    }

    override fun goBack() {
        activity.finish()
    }

    override fun openPhoneVerification(phone: String) {
        // The server configuration decides between phone-call confirmation and the code page. The
        // code page also receives the username type derived from the phone string.
        if (ConfigManager.getInstance().config.resetConfirmation.byPhoneCall()) {
            showPasswordResetPhoneConfirmByDialPage(phone)
        } else {
            showPasswordResetPhoneConfirmByCodePage(phone, com.talnemex.utils.AnalyticsTracker.typeOf(phone))
        }
    }

    override fun openSignUp(phoneOrEmail: String, usernameType: UserAvailabilityItem.Type) {
        showPageInternal(Page.SIGN_UP) {
            putString("phone_or_email", phoneOrEmail)
            putSerializable("username_type", usernameType)
        }
    }

    override fun openUsernameLogin(username: String) = openPhoneInput(username)

    override fun selectProfile(name: String?) {
        // The toast fills the profile name into R.string.profile_switched_to. It only informs; no
        // page is opened.
        Toast.makeText(activity, activity.getString(com.talnemex.leanback.R.string.profile_switched_to, name ?: ""), Toast.LENGTH_SHORT).show()
    }

    // The profiles of the account are listed on the settings page, where a profile can be picked.
    override fun requestProfileSwitch(switchCode: String) = showPageInternal(Page.SETTINGS) {
        putString("switch_code", switchCode)
    }

    /**
     * Returns a new router with the same activity and stub setting. The existing transition bundle
     * is replaced, not merged.
     */
    override fun withTransitionViews(views: List<android.view.View>): Router = RouterImpl(
        activity,
        useStubsForContent,
        Bundle().apply {
            // Views without a transition name are dropped by mapNotNull. Example: three views, one
            // unnamed, give a "names" list of two entries in the order of the views.
            putStringArrayList("names", ArrayList(views.mapNotNull { androidx.core.view.ViewCompat.getTransitionName(it) }))
        }
    )

    override fun closeScreen(success: Boolean) {
        // setResult comes before finish because Android delivers the result that is set at the
        // moment the activity finishes.
        activity.setResult(if (success) Activity.RESULT_OK else Activity.RESULT_CANCELED)
        activity.finish()
    }

    override fun onProfileSaved(profileId: String?) {
        // The result is set without finishing, so the editor stays open and the code that closes
        // it decides when the caller receives profile_id, which may be null.
        activity.setResult(Activity.RESULT_OK, android.content.Intent().putExtra("profile_id", profileId))
        // The profiles lists (TV settings, phone's Profiles, menu header) stay attached under the editor: they load again
        AuthStatus.notifyUserChanged()
    }
}
