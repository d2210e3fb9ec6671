/*
 * Defines the contract between a player screen's presenter and its view. The presenter takes user
 * actions such as playback, favorites, downloads, purchases, adult and EULA prompts, and minimize
 * or close navigation. The view renders an immutable State and exposes sub-views for search,
 * routing, related content, payment and the player itself. State holds watch availability, the
 * loaded Content and the screen and navigation modes. Content is a sealed hierarchy whose type
 * parameter carries the typed item.
 */
package com.talnemex.v3.contracts

import com.talnemex.difflist.WithId
import com.talnemex.smartphone.features.downloads.DownloadQuality
import com.talnemex.v3.contract.PaymentFlow
import com.talnemex.v3.contract.RelatedContent
import com.talnemex.v3.items.ChannelDetailsItem
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.EventDetailsItem
import com.talnemex.v3.items.MatchDetailsItem
import com.talnemex.v3.items.MovieDetailsItem
import com.talnemex.v3.items.NewsDetailsItem
import com.talnemex.v3.items.PlayableContent
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.ProgramEventInfoItem
import com.talnemex.v3.items.SeriesDetailsWithDownloads
import com.talnemex.v3.items.WatchAvailabilityState
import com.talnemex.v3.navigation.Router
import common.ui.search.contract.SearchWidgetView

object PlayerScreen {
    interface Presenter {
        fun showProductDetails(product: ProductItem)
        fun startPaymentFlow(product: ProductItem)

        fun toggleReminder(event: ProgramEventInfoItem)

        fun minimize(): Boolean
        fun switchToParent(): Boolean
        fun close(): Boolean

        fun playWithPinCheckIfNeeded()

        fun onPlayerDismissed()

        fun onMaximized()

        fun onMinimized()

        fun addToFavorites()
        fun removeFromFavorites()
        fun addShortcutToHomeScreen()

        fun onAdultCheckAccepted()
        fun onAdultCheckDeclined()
        fun onEulaAccepted()

        fun pauseMovieDownload(item: MovieDetailsItem)
        fun resumeMovieDownload(item: MovieDetailsItem)
        fun renewMovieDownload(item: MovieDetailsItem)
        fun deleteMovieDownload(item: MovieDetailsItem)
        fun downloadMovie(item: MovieDetailsItem)
        fun onDownloadSeriesClick(item: SeriesDetailsWithDownloads)
    }

    interface View {
        val searchWidgetView: SearchWidgetView
        val router: Router
        val relatedContentView: RelatedContent.View
        val paymentFlowView: PaymentFlow.View
        val playerView: Player.View

        fun renderState(state: State)
        /**
         * The callback takes a nullable DownloadQuality, so any code passed here must handle null.
         */
        fun showDownloadQualitySelection(onQualitySelected: (DownloadQuality?) -> Unit)
        fun showDownloadError(message: String)
    }

    /**
     * The view receives this whole snapshot through renderState. The player starts idle, with no
     * playable content and no home-screen shortcut unless those are set.
     */
    data class State(
        val watchAvailability: WatchAvailabilityState,
        val content: Content<*>?,
        val isPlayerIdle: Boolean = true,
        val screenStatus: ScreenStatus,
        val playableContent: PlayableContent? = null,
        val canAddToHomeScreen: Boolean = false,
        val navigationButtonMode: NavigationButtonMode
    ) {
        companion object {
            /**
             * The starting snapshot has Unavailable watch availability, no content, a HIDDEN
             * screen and MINIMIZE navigation. playableContent and canAddToHomeScreen keep their
             * null and false defaults.
             */
            val default = State(
                watchAvailability = WatchAvailabilityState.Unavailable(),
                isPlayerIdle = true,
                content = null,
                screenStatus = ScreenStatus.HIDDEN,
                navigationButtonMode = NavigationButtonMode.MINIMIZE
            )
        }
    }

    enum class ScreenStatus {
        NORMAL,
        MINIMIZED,
        HIDDEN
    }

    enum class NavigationButtonMode {
        MINIMIZE,
        TO_PARENT,
        CLOSE
    }

    sealed class DownloadState : WithId {
        /**
         * Every subclass inherits this one constant, so all download states report the same id.
         * Only equality tells them apart.
         */
        override val id: String = "DownloadState"

        object Unavailable : DownloadState()
        object Available : DownloadState()

        /**
         * Nothing here limits percent to any range, and paused is kept apart from progress.
         */
        data class Active(
            val percent: Int,
            val paused: Boolean
        ) : DownloadState()

        object Downloaded : DownloadState()

        /**
         * Downloaded and Expired are separate states, and Expired records whether renewal is
         * possible.
         */
        data class Expired(val renewable: Boolean) : DownloadState()
    }

    /**
     * The shared content property holds the same object as each subclass's own field. For example,
     * Channel(item).content is that item, and Offline holds Unit. Because State stores Content<*>,
     * code that reads content through the base type sees it as Any?.
     */
    sealed class Content<T>(val content: T) {
        object Offline : Content<Unit>(Unit)

        data class Loading(val identity: ContentIdentity) : Content<ContentIdentity>(identity)

        data class Channel(val item: ChannelDetailsItem) : Content<ChannelDetailsItem>(item)

        /**
         * Only Movie carries a DownloadState, which defaults to Unavailable when none is given.
         */
        data class Movie(
            val item: MovieDetailsItem,
            val downloadState: DownloadState = DownloadState.Unavailable
        ) : Content<MovieDetailsItem>(item)

        data class Match(val item: MatchDetailsItem) : Content<MatchDetailsItem>(item)

        data class Event(val item: EventDetailsItem) : Content<EventDetailsItem>(item)

        data class Series(val item: SeriesDetailsWithDownloads) :
            Content<SeriesDetailsWithDownloads>(item)

        data class News(val item: NewsDetailsItem) : Content<NewsDetailsItem>(item)
    }
}
