/*
 * Turns screen visits, playback starts, logins, votes and purchase steps into calls on Analytics:
 * page views go through showPage to sendView, events go through sendEvent to sendAction, and
 * content is indexed through sendIndex. State that lasts across calls lives in this singleton.
 * playingContentSlug holds the content page last reported, so repeats of it are dropped, and every
 * plain page view resets it to an empty string. The deeplink values are read from app resources
 * when the object is first used, so TvApplication must already be available at that point.
 */
package com.talnemex.analytics

import android.net.Uri
import android.text.TextUtils
import com.talnemex.app.TvApplication
import com.talnemex.lib.R
import com.talnemex.app.Analytics
import com.talnemex.libcommonutils.index.ContentIndex
import com.talnemex.utils.LogTv
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.PlayableContent
import com.talnemex.v3.items.SocialType

object AnalyticsManager {

    const val PREROLL = "preroll"

    /**
     * Movies, episodes and catch-up recordings all report their play events under the VOD category
     * in eventPlay.
     */
    private val vodContentTypes = listOf(PlayableContent.Type.MOVIE, PlayableContent.Type.EPISODE, PlayableContent.Type.CATCHUP)

    const val PAGE_ONLINE = "On Air"
    const val PAGE_ABOUT = "About"
    const val PAGE_FEEDBACK = "Feedback"
    const val PAGE_EPG = "TV Guide"
    const val PAGE_SERIES = "Series"
    const val PAGE_MOVIES = "Movies"

    const val PAGE_TV_CHANNELS = "TV Channels"
    const val PAGE_CHANNEL = "Channel"
    const val PAGE_MOVIE = "Movie"
    const val PAGE_MATCH = "Match"
    const val PAGE_CATCHUP = "Catchup"
    const val PAGE_SEARCH = "Search"

    // Events
    const val EPG_ITEM = "EPG item"
    const val STREAMING = "Streaming"
    const val CHANNELS = "Channels"
    const val VOD = "VOD"
    const val PLAY = "Play"

    private var playingContentSlug: String? = null
    private var lastPlayerDependentPage: String? = null

    private val DEEPLINK_SCHEME = TvApplication.getInstance().getString(R.string.deeplink_scheme)
    private val DEEPLINK_WEB_HOST = TvApplication.getInstance().getString(R.string.deeplink_web_host)

    private var isPlayerIdle = true

    // Only links to the app's web host or its deeplink scheme are reported, without a trailing slash
    @JvmStatic
    fun sendEventWithAppUri(category: String, action: String, uri: Uri) {
        // Only http(s) links whose authority equals the web host, or links with the deeplink
        // scheme, give a path; anything else sends nothing. For the deeplink scheme the
        // scheme-specific part starts with "//", so "<scheme>://movies/abc/" gives "//movies/abc/"
        // and then "/movies/abc/".
        val path = when(uri.scheme) {
            "http", "https" -> if (uri.authority == DEEPLINK_WEB_HOST) uri.encodedPath else null
            DEEPLINK_SCHEME -> uri.encodedSchemeSpecificPart.replace("//", "/")
            else -> null
        }?.let { it.takeIf { it.endsWith("/") }?.substring(0, it.length - 1) ?: it }
        if (path != null) {
            sendEvent(category, action, path)
        }
    }

    private fun setUserID(uid: String) {
        LogTv.d(AnalyticsManager, "set user id. ", uid)
        Analytics.setUserId(uid)
    }

    private fun showContentPageInternal(slug: String?, category: String) {
        // TextUtils.equals treats two nulls as equal. Only the slug is compared, not the category,
        // so calling showMovie("abc") twice reports "Movie/abc" once, and a following
        // showChannel("abc") reports nothing.
        if (!TextUtils.equals(slug, playingContentSlug)) {
            showPage("$category/$slug")
            // This must come after showPage, which blanks the slug; with the two lines swapped,
            // the same content page would be reported again.
            playingContentSlug = slug
        }
    }

    private fun showPage(page: String) {
        LogTv.d(AnalyticsManager, page)
        Analytics.sendView(page)
        // Clearing the slug means that content reopened after any other page is counted again.
        playingContentSlug = ""
    }

    fun sendIndex(content: PlayableContent?) {
        Analytics.sendIndex(convertContentToIndexData(content))
    }

    fun sendVoteAction(action: String, positive: Boolean) {
        sendEvent("Vote", action, if (positive) "yes" else "no")
    }

    /**
     * Null content, and identity types other than channel, movie and episode, give null, which
     * sendIndex passes on unchanged. A movie with slug "abc" becomes id "abc", url "movies/abc"
     * and a localized title built from its name.
     */
    private fun convertContentToIndexData(content: PlayableContent?): ContentIndex? {
        if (content != null) {
            return when (content.identity.type) {
                ContentIdentity.Type.CHANNEL -> ContentIndex(content.slug,
                        "channels/" + content.slug, TvApplication.getInstance().getString(R.string.channel_with_name, content.title))
                ContentIdentity.Type.MOVIE -> ContentIndex(content.slug,
                        "movies/" + content.slug, TvApplication.getInstance().getString(R.string.movie_with_name, content.title))
                ContentIdentity.Type.EPISODE -> ContentIndex(content.slug,
                        "episodes/" + content.slug, TvApplication.getInstance().getString(R.string.serial_with_name, content.title))
                else -> null
            }
        }
        return null
    }

    fun setPlayerState(isIdle: Boolean) {
        this.isPlayerIdle = isIdle
    }

    fun closePlayerInMinimizableLayout() {
        handlePlayerIdleState()
    }

    private fun handlePlayerIdleState() {
        var page = lastPlayerDependentPage
        // An empty page is treated like null, so nothing is sent.
        if (TextUtils.isEmpty(page)) {
            page = null
        }

        if (page != null) {
            showPage(page)
            // The page is cleared after it is reported, so a second close sends no repeat view.
            lastPlayerDependentPage = ""
        }
    }

    fun eventPlay(content: PlayableContent) {
        // Channels go under "Channels", the vodContentTypes go under "VOD", and other types send
        // no event; the label is the content's analyticsId.
        when (content.type) {
            PlayableContent.Type.CHANNEL -> CHANNELS
            in vodContentTypes -> VOD
            else -> null
        }?.let { category -> sendEvent(category, PLAY, content.analyticsId) }
    }

    fun showTvGuide() {
        showPage(PAGE_EPG)
    }

    fun showChannel(slug: String) {
        showContentPageInternal(slug, PAGE_CHANNEL)
    }

    fun showSeries(slug: String) = showContentPageInternal(slug, PAGE_SERIES)

    fun showSeriesPage() = showPage(PAGE_SERIES)

    fun showMoviesPage() = showPage(PAGE_MOVIES)

    fun showMovie(slug: String) = showContentPageInternal(slug, PAGE_MOVIE)

    fun showMatch(id: String) = showContentPageInternal(id, PAGE_MATCH)

    fun showFeedback() = showPage(PAGE_FEEDBACK)

    fun showAbout() = showPage(PAGE_ABOUT)

    fun showCatchup(id: String) = showContentPageInternal(id, PAGE_CATCHUP)

    fun trackAuthSuccessfulAccountConfirmation() {
        sendAuthEvent("Account Confirmation", "")
    }

    fun trackAuthPasswordReset() {
        sendAuthEvent("PasswordReset", "")
    }

    fun trackAuthAccountCreation() {
        sendAuthEvent("Account Creation", "")
    }

    fun trackAuthSuccessfulLogin(trackingID: String?, type: SocialType? = null) {
        // Without a tracking id, neither the login event nor the user id is sent; the label is the
        // social type's name, or empty for a plain login.
        if (trackingID != null) {
            sendAuthEvent("Login", type?.name ?: "")
            setUserID(trackingID)
        }
    }

    private fun sendAuthEvent(action: String, label: String) {
        sendEvent("Authentication", action, label)
    }

    private fun sendEvent(category: String, action: String, label: String, value: Int = 0) {
        LogTv.d(AnalyticsManager, "send event. $category.$action.$label.$value")
        // The value defaults to 0 and is widened to Long.
        Analytics.sendAction(category, action, label, value.toLong())
    }

    fun trackAuthLoginOnProfile() {
        sendAuthEvent("Not Authorized", "Profile")
    }

    fun initiatePurchase(productId: String) {
        // Purchase steps share the "subscription" category and carry the product id as their
        // label; initiatePurchase and completePurchase differ only in the action.
        sendEvent("subscription", "payment/start", productId)
    }

    fun completePurchase(productId: String) {
        sendEvent("subscription", "payment/finish", productId)
    }

    fun showProduct(productId: String) {
        sendEvent("subscription", "open", productId)
    }
}
