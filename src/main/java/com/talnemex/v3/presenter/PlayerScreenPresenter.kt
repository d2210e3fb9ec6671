/*
 * Coordinates a player screen: one observed state stream drives rendering, the child player,
 * related content and analytics, and user actions either push changes back into that stream or
 * call downloads, favorites, reminders and navigation. The observe-state interactor holds the
 * chosen content and the minimized and idle flags, and each state it emits is cached in lastState,
 * which the action handlers read. Child presenters are bound to sub-views of the attached view.
 * Most tasks go to runWhileViewAttached, reminder toggles go to runWhileAlive, and back handling
 * tries parent switch, minimize, close and search in that order.
 */
package com.talnemex.v3.presenter

import com.talnemex.analytics.AnalyticsManager
import com.talnemex.cache.ProfileCache
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.tasks.toTask
import com.talnemex.smartphone.features.downloads.DownloadsManager
import com.talnemex.smartphone.features.downloads.OnDownloadError
import com.talnemex.smartphone.features.downloads.preferences.DownloadQualityIsSetPreference
import com.talnemex.smartphone.features.downloads.preferences.DownloadQualityPreference
import com.talnemex.utils.EulaAcceptedPreference
import com.talnemex.utils.HomeScreenLinkCreator
import com.talnemex.v3.contracts.PlayerScreen
import com.talnemex.v3.entities.ChannelsFavoritesManager
import com.talnemex.v3.entities.MoviesFavoritesManager
import com.talnemex.v3.interactors.AddReminderInteractor
import com.talnemex.v3.interactors.DeleteReminderInteractor
import com.talnemex.v3.interactors.ObservePlayerScreenStateInteractor
import com.talnemex.v3.interactors.competition.GetCompetitionByIdInteractor
import com.talnemex.v3.interactors.pages.GetMainPageInteractor
import com.talnemex.v3.interactors.pages.FindBlockByIdInteractor
import com.talnemex.v3.interactors.pages.FindPageByIdInteractor
import com.talnemex.v3.interactors.pages.GetMenuPagesInteractor
import com.talnemex.v3.items.CompetitionStageItem
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.EventType
import com.talnemex.v3.items.MovieDetailsItem
import com.talnemex.v3.items.PageBlockType
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.ProductPaymentParams
import com.talnemex.v3.items.ProgramEventInfoItem
import com.talnemex.v3.items.SeriesDetailsWithDownloads
import com.talnemex.v3.items.WatchAvailabilityState

class PlayerScreenPresenter(
    content: ContentIdentity? = null
) : MvpPresenter<PlayerScreen.View>(), PlayerScreen.Presenter {

    private val observeState = ObservePlayerScreenStateInteractor(content)
    private val addReminder = AddReminderInteractor()
    private val deleteReminder = DeleteReminderInteractor()
    /**
     * Both finders get a lambda that builds a new GetMenuPagesInteractor and calls it each time
     * the lambda runs.
     */
    private val findPage = FindPageByIdInteractor { GetMenuPagesInteractor().interact(NoParams()) }
    private val findBlockById = FindBlockByIdInteractor { GetMenuPagesInteractor().interact(NoParams()) }
    private val getCompetition = GetCompetitionByIdInteractor()
    private val getMainPage = GetMainPageInteractor()

    /**
     * The player's idle callback feeds the flag into the observed state, which is where minimize
     * and playWithPinCheckIfNeeded later read it back from lastState.
     */
    private val player = bindChild(PlayerPresenter { isIdle ->
        observeState.setPlayerIdleState(isIdle)
    }) { playerView }
    private val paymentFlow = bindChild(PaymentFlowPresenter()) { paymentFlowView }

    /**
     * PIN checks before playback go through the payment flow child's validator.
     */
    private val pinCodeValidator = paymentFlow.pinCodeValidator
    private val relatedContent = bindChild(RelatedContentPresenter()) { relatedContentView }

    val searchWidget = bindChild(SearchWidgetPresenter()) { searchWidgetView }

    /**
     * Until the first emission arrives in onViewAttached, every handler acts on the default state.
     */
    private var lastState = PlayerScreen.State.default

    /**
     * Works only for channel content that has a logo; any other content, or a missing logo, does
     * nothing.
     */
    override fun addShortcutToHomeScreen() {
        (lastState.content as? PlayerScreen.Content.Channel)?.item?.info?.let { info ->
            info.logo?.let { logo ->
                HomeScreenLinkCreator.create(info.id, info.name, logo)
            }
        }
    }

    override fun addToFavorites() {
        // The when yields a task only for channels and movies, and any other content gives null,
        // so nothing is run.
        when (val content = lastState.content) {
            is PlayerScreen.Content.Channel -> {
                ChannelsFavoritesManager.addToFavorites(content.item.id).toTask()
            }

            is PlayerScreen.Content.Movie -> {
                MoviesFavoritesManager.addToFavorites(content.item.id).toTask()
            }

            else -> null
        }?.let { runWhileViewAttached(it) }
    }

    /**
     * Clearing the content is allowed only in NORMAL screen status, and the returned true lets
     * handleBack stop there.
     */
    override fun close(): Boolean =
        if (lastState.screenStatus == PlayerScreen.ScreenStatus.NORMAL) {
            observeState.setContent(null)
            true
        } else {
            false
        }

    override fun deleteMovieDownload(item: MovieDetailsItem) {
        launchInScope { DownloadsManager.deleteDownload(item.id) }
    }

    override fun downloadMovie(item: MovieDetailsItem) {
        // If a quality was already chosen the download starts at once; otherwise the user is asked
        // first. A null answer keeps the stored quality, but the download still starts.
        DownloadQualityIsSetPreference.value
            .let {
                if (it) {
                    launchInScope {
                        DownloadsManager.queueOrStartMovieDownload(item)
                    }
                } else {
                    view?.showDownloadQualitySelection { quality ->
                        quality?.let { DownloadQualityPreference.value = it }
                        launchInScope {
                            DownloadsManager.queueOrStartMovieDownload(item)
                        }
                    }
                }
            }
    }

    /**
     * Short-circuit order matters. Event content returns to its channel first. Next, a NORMAL,
     * non-idle player minimizes. Then close runs only when the status is NORMAL, because minimize
     * failed only from idleness. The last result is whether search is active.
     */
    fun handleBack(): Boolean =
        switchToParent()
                || minimize()
                || close()
                || searchWidget.isSearchActive()

    fun launchMainPage() = withView {
        // The page from getMainPage is handed to the router once loaded.
        runWhileViewAttached(
            getMainPage.toTask { page ->
                view?.router?.showPage(page)
            }
        )
    }

    override fun minimize(): Boolean =
        if (lastState.screenStatus == PlayerScreen.ScreenStatus.NORMAL && !lastState.isPlayerIdle) {
            onMinimized()
            true
        } else {
            false
        }

    override fun onAdultCheckAccepted() {
        ProfileCache.setAdult(true)
    }

    override fun onAdultCheckDeclined() {
        ProfileCache.setAdult(false)
    }

    override fun onDownloadSeriesClick(item: SeriesDetailsWithDownloads) {
        view?.router?.showSeriesDownloadMode(item.id)
    }

    override fun onEulaAccepted() {
        EulaAcceptedPreference.value = true
    }

    override fun onMaximized() {
        observeState.onMinimizedStateChanged(false)
    }

    override fun onMinimized() {
        observeState.onMinimizedStateChanged(true)
    }

    override fun onPlayerDismissed() {
        observeState.setContent(null)
    }

    override fun onViewAttached() {
        super.onViewAttached()
        // For each state the presenter caches it, renders it and feeds the player. The third
        // player argument is true only for ReadyToWatch without a PIN: ReadyToWatch(pinRequired =
        // true) gives false, and any other availability gives null, which != true turns into
        // false.
        observeState
            .toTask { state ->
                lastState = state
                view?.renderState(state)
                player.setContent(
                    state.playableContent,
                    (state.content as? PlayerScreen.Content.Loading)?.identity,
                    (state.watchAvailability as? WatchAvailabilityState.ReadyToWatch)?.let { !it.pinRequired } == true,
                )
                AnalyticsManager.sendIndex(state.playableContent)
                // Matches get no related content
                relatedContent.onContentChanged(state.playableContent.takeIf { state.content !is PlayerScreen.Content.Match })
            }.also { runWhileViewAttached(it) }
        // Download errors from any source are shown on this view while it is attached.
        OnDownloadError.observeErrors().toTask(onNext = { description ->
            view?.showDownloadError(description)
        }).also {
            runWhileViewAttached(it)
        }
    }

    override fun onViewDetached() {
        super.onViewDetached()
        // Clears the analytics index when the view leaves, matching the per-state sendIndex calls
        // above.
        AnalyticsManager.sendIndex(null)
    }

    override fun pauseMovieDownload(item: MovieDetailsItem) {
        launchInScope { DownloadsManager.pauseDownload(item.id) }
    }

    fun playIfHasContent() {
        // Playback is skipped while content is still loading.
        if (lastState.content !is PlayerScreen.Content.Loading) {
            player.play()
        }
    }

    override fun playWithPinCheckIfNeeded() {
        val watchAvailability = lastState.watchAvailability
        // Only an idle player with ready content starts. When a PIN is required, play runs only in
        // the validator's callback after a successful check.
        if (lastState.isPlayerIdle && watchAvailability is WatchAvailabilityState.ReadyToWatch) {
            if (watchAvailability.pinRequired) {
                pinCodeValidator.validatePin {
                    player.play()
                }
            } else {
                player.play()
            }
        }
    }

    override fun removeFromFavorites() {
        when (val content = lastState.content) {
            is PlayerScreen.Content.Channel -> {
                ChannelsFavoritesManager.removeFromFavorites(content.item.id).toTask()
            }

            is PlayerScreen.Content.Movie -> {
                MoviesFavoritesManager.removeFromFavorites(content.item.id).toTask()
            }

            else -> null
        }?.let { runWhileViewAttached(it) }
    }

    override fun renewMovieDownload(item: MovieDetailsItem) {
        launchInScope {
            // The expiration time is refreshed only when a download for this id exists; otherwise
            // the launch does nothing.
            DownloadsManager.getDownload(item.id)
                ?.apply {
                    DownloadsManager.refreshExpirationTimeFor(this)
                }
        }
    }

    override fun resumeMovieDownload(item: MovieDetailsItem) {
        launchInScope { DownloadsManager.resumeDownload(item.id) }
    }

    /** Playback resumes as a play command does: after the PIN check when the content needs one. */
    fun resumePlayback() = playWithPinCheckIfNeeded()

    fun setAutoplay(autoplay: Boolean) {
        // Sets the child player's autoplay flag directly, outside the state stream.
        player.autoplayRequired = autoplay
    }

    fun showContent(content: ContentIdentity, minimized: Boolean = false) {
        observeState.setContent(content, minimized)
    }

    override fun showProductDetails(product: ProductItem) {
        paymentFlow.showDetails(product)
    }

    override fun startPaymentFlow(product: ProductItem) {
        paymentFlow.startPaymentFlow(ProductPaymentParams(product))
    }

    override fun switchToParent(): Boolean =
        if (lastState.content is PlayerScreen.Content.Event) {
            // The parent of an event is its channel, so the state switches to that channel's
            // content.
            observeState.setContent(ContentIdentity.channel((lastState.content as PlayerScreen.Content.Event).item.info.channelId))
            true
        } else {
            false
        }

    override fun toggleReminder(event: ProgramEventInfoItem) {
        // FUTURE adds a reminder and FUTURE_WITH_REMINDER deletes it; any other event type does
        // nothing. The task goes to runWhileAlive, unlike the other tasks here.
        when (event.type) {
            EventType.FUTURE -> addReminder.toTask(event)
            EventType.FUTURE_WITH_REMINDER -> deleteReminder.toTask(event)
            else -> null
        }?.let { runWhileAlive(it) }
    }

    fun tryLaunchBlockPageById(id: String) = withView {
        // Only TournamentTables blocks open a page; a null block or any other block type is
        // ignored.
        findBlockById.find(id).toTask(onSuccess = { block ->
            (block?.type as? PageBlockType.TournamentTables)?.let { loadAndShowTournamentTableBlockPage(it) }
        }).also {
            runWhileViewAttached(it)
        }
    }

    fun tryLaunchPageByIdOrSlug(params: String) = withView {
        // A missing page is ignored, so an unknown id or slug does nothing.
        findPage.find(params).toTask(onSuccess = { page ->
            page?.let { view?.router?.showPage(it) }
        }).also {
            runWhileViewAttached(it)
        }
    }

    // Opens the table of the requested stage, or of the first stage when none is given
    private fun loadAndShowTournamentTableBlockPage(type: PageBlockType.TournamentTables) {
        // The stage is the one matching stageId, or the first one when stageId is null. A
        // GroupStage opens the group table; otherwise the same lookup is redone and a
        // SingleTableStage opens a single table. For example, stageId null with stages
        // [SingleTableStage s1, …] gives showSignleTableStage(competition.id, s1.id). A stage of
        // another type, or no stage at all, shows nothing.
        getCompetition.toTask(type.tournamentId) { competition ->
            (if (type.stageId != null) competition.stages.find { it.id == type.stageId } else competition.stages.firstOrNull())
                .let { it as? CompetitionStageItem.GroupStage }
                ?.let { stage ->
                    view?.router?.showTournamentGroupTable(competition.id, stage.id)
                }
                ?: (if (type.stageId != null) competition.stages.find { it.id == type.stageId } else competition.stages.firstOrNull())
                    .let { it as? CompetitionStageItem.SingleTableStage }
                    ?.let { stage ->
                        view?.router?.showSignleTableStage(
                            competition.id,
                            stage.id
                        )
                    }
        }.also { runWhileViewAttached(it) }
    }
}
