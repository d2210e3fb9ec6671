/*
 * Drives the main TV screen. On each view attach it subscribes to the page list and, when a
 * screen-state source exists, to screen state, and pushes every emission to the view. Requests to
 * show a page, open a block's destination or show a welcome may arrive before a view is attached.
 * Each kind is then kept in its own pending field, where a later request overwrites an earlier
 * one, and onViewAttached replays it. Page and block lookups both read the first emission of the
 * shared page stream. From construction, a background stream starts IPTV sync whenever the app
 * comes online.
 */
package com.talnemex.androidtv.mvp.presenter

import com.talnemex.androidtv.mvp.contracts.MainScreenView
import com.talnemex.androidtv.mvp.contracts.ScreenState
import com.talnemex.api.ApiHolder
import com.talnemex.difflist.DiffListItem
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.mvp.tasks.toObservableTask
import com.talnemex.mvp.tasks.toParamsSingleTask
import com.talnemex.mvp.tasks.toResultTask
import com.talnemex.mvp.tasks.toSingleTask
import com.talnemex.mvp.tasks.toStreamTask
import com.talnemex.utils.GuideSettings
import com.talnemex.utils.OfflineModeManager
import com.talnemex.v3.entities.NetworkInfoCache
import com.talnemex.v3.items.PageBlockItem
import com.talnemex.v3.items.PageBlockType
import com.talnemex.v3.items.PageItem
import com.talnemex.v3.items.TournamentItem
import com.talnemex.v3.items.TournamentStageItem

import com.talnemex.v3.interactors.iptv.IptvSync
import com.talnemex.v3.interactors.pages.FindBlockByIdInteractor
import com.talnemex.v3.interactors.pages.FindPageByIdInteractor
import com.talnemex.v3.interactors.pages.GetMainPageInteractor
import com.talnemex.v3.interactors.pages.tournaments.GetTournamentInteractor
import com.talnemex.v3.interactors.layout.ScreenStateInteractors
import com.talnemex.v3.interactors.pages.ObservePagesInteractor

import rx.Completable

class MainScreenPresenter : MvpPresenter<MainScreenView>() {
    private val observePages = ObservePagesInteractor()
    /**
     * This may be null, and then onViewAttached makes no screen-state subscription.
     */
    private val itemSource: ObservableInteractor<ScreenState, NoParams>? = ScreenStateInteractors.create()
    /**
     * The lookup takes only the page list current at call time and then completes, so pages that
     * arrive later are not searched.
     */
    private val findPageById = FindPageByIdInteractor {
        observePages.interact(NoParams()).first().toSingle()
    }

    private val findBlockById = FindBlockByIdInteractor {
        observePages.interact(NoParams()).first().toSingle()
    }

    private val mainPageRepository = GetMainPageInteractor()
    private val tournamentLoader = GetTournamentInteractor()

    /**
     * These hold the last request made while no view was attached; onViewAttached replays and
     * clears them.
     */
    private var pendingPageId: String? = null
    private var pendingBlockId: String? = null
    private var pendingWelcomeFor: String? = null

    init {
        syncWhenOnline()
    }

    // Each time the app goes online, starts the sync for the saved channel id
    // if the network supports IPTV.
    private fun syncWhenOnline() {
        // distinctUntilChanged stops repeated online emissions from re-running sync, so only a
        // switch to online, or an initial online value, triggers it. A null selected channel, a
        // restricted API or an isIptvSupported that is false or null completes without syncing.
        runWhileAlive(
            OfflineModeManager.observeOfflineMode()
                .distinctUntilChanged()
                .filter { offline -> !offline }
                .flatMapSingle { NetworkInfoCache.getNetworkInfo() }
                .flatMapCompletable { networkInfo ->
                    GuideSettings.getInstance().getSelectedChannelId()
                        ?.takeIf { !ApiHolder.isRestricted() && networkInfo.isIptvSupported == true }
                        ?.let { IptvSync.sync(it) }
                        ?: Completable.complete()
                }
                .toStreamTask()
        )
    }

    fun loadAndShowMainPage() {
        runWhileAlive(mainPageRepository.toSingleTask(onSuccess = { getView()?.showPage(it) }))
    }

    fun loadAndShowMainPageHeader() {
        withView {
            runTask(
                mainPageRepository.toSingleTask(onSuccess = {
                    getView()?.showPageHeader(it, true)
                })
            )
        }
    }

    fun loadAndShowPageById(id: String) {
        // Clearing first means a replayed request does not leave its id behind, and a second
        // detached call overwrites the first.
        pendingPageId = null
        if (isViewAttached()) {
            // An id with no matching page yields null, and nothing is shown.
            runTask(findPageById.find(id).toResultTask(onSuccess = { page: PageItem? ->
                page?.let { getView()?.showPage(it) }
            }))
        } else {
            pendingPageId = id
        }
    }

    fun loadAndGoToBlockPageById(id: String) {
        pendingBlockId = null
        if (isViewAttached()) {
            // A missing block or block type does nothing, and types not listed fall to else.
            // TournamentTables needs a tournament load before it can navigate.
            runTask(findBlockById.find(id).toResultTask(onSuccess = { block: PageBlockItem? ->
                block?.type?.let { blockType ->
                    when (blockType) {
                        is PageBlockType.CollectionBlock -> getView()?.router?.showCollectionDetailsById(DiffListItem(blockType.collectionId))
                        is PageBlockType.CompetitionEventsCalendar -> getView()?.router?.showCompetitionEventsCalendar(blockType.competitionId)
                        is PageBlockType.MatchesList -> getView()?.router?.showCompetitionMatches(blockType.competitionId)
                        is PageBlockType.TournamentTables -> loadAndGoToTournamentBlockPage(blockType)
                        is PageBlockType.RecommendationsBlock -> getView()?.router?.showUserRecommendations()
                        is PageBlockType.ContinueWatching -> getView()?.router?.showWatchHistory()
                        is PageBlockType.FavoriteChannels -> getView()?.router?.showFavoriteChannels()
                        is PageBlockType.FavoriteMovies -> getView()?.router?.showFavoriteMovies()
                        else -> Unit
                    }
                }
            }))
        } else {
            pendingBlockId = id
        }
    }

    private fun loadAndGoToTournamentBlockPage(tables: PageBlockType.TournamentTables) {
        // For example, stageId "s2" with stages [s1, s2] opens s2, a null stageId opens s1, and an
        // empty stage list opens nothing. Table stages go to the single-table screen and Playoff
        // stages to the group table.
        runTask(tournamentLoader.toParamsSingleTask(tables.tournamentId, onSuccess = { page: TournamentItem ->
            // A requested stage that is missing opens nothing; without a request the first stage opens.
            val blockToShow = if (tables.stageId != null) {
                page.stages.firstOrNull { it.id == tables.stageId }
            } else {
                page.stages.firstOrNull()
            }

            when (blockToShow) {
                is TournamentStageItem.Table -> getView()?.router?.showSignleTableStage(page.id, blockToShow.id)
                is TournamentStageItem.Playoff -> getView()?.router?.showTournamentGroupTable(page.id, blockToShow.id)
                else -> Unit
            }
        }))
    }

    /**
     * Uses the same pending pattern as page and block requests, so only the newest welcome request
     * waits for attach.
     */
    fun showWelcome(showWelcomeFor: String) {
        pendingWelcomeFor = null
        if (isViewAttached()) {
            getView()?.showWelcome(showWelcomeFor)
        } else {
            pendingWelcomeFor = showWelcomeFor
        }
    }

    override fun onViewAttached() {
        super.onViewAttached()
        // These subscriptions are made on every attach, before the pending requests are replayed.
        runTask(observePages.toObservableTask(onNext = {
            getView()?.showPages(it)
            getView()?.showPageTabs(it)
        }))
        itemSource?.let { source ->
            runTask(source.toObservableTask(onNext = {
                getView()?.showScreenState(it)
            }))
        }
        // Replay order is page, then block, then welcome; the two load methods clear their own
        // pending field before running.
        pendingPageId?.let { loadAndShowPageById(it) }
        pendingBlockId?.let { loadAndGoToBlockPageById(it) }
        pendingWelcomeFor?.let {
            // The field is cleared before the view call, so the welcome is replayed only once.
            pendingWelcomeFor = null
            getView()?.showWelcome(it)
        }
    }
}
