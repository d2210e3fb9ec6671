/*
 * Drives a TV player screen by merging several reactive sources (player state, controls mode,
 * content info, ad state and rewind playback state) into mutable fields, then rebuilding one UI
 * state through PlayerScreenStateUi after every change and pushing it to the view. Content info
 * from contentInteractor passes an id check in onContentInfoChanged and then gates playback on
 * watch availability. Once content is playable, playPendingContent loads a stream through
 * StreamLoader, ads are loaded for the new content id, and startStreamPlayback hands a PlayerItem
 * to PlayerControl only while the ad state is enabled. Subscriptions start in onViewAttached. The
 * player is released on view or holder detach unless background playback is active. In launcher
 * builds, play can hand the current item, and possibly the running player, to background playback
 * through PlayerUtils.
 */
package com.talnemex.androidtv.mvp.presenter.player

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.SystemClock
import com.talnemex.ad.AdState
import com.talnemex.ad.ObserveAdEnabledInteractor
import com.talnemex.ad.ObserveAdPlayerStateInteractor
import com.talnemex.analytics.AnalyticsEvents
import com.talnemex.analytics.PlaybackAnalytics
import com.talnemex.analytics.ResourceTypeMapper
import com.talnemex.androidtv.mvp.contracts.ContentPresenter
import com.talnemex.androidtv.mvp.contracts.PlayerContentArgs
import com.talnemex.androidtv.mvp.contracts.PlayerScreen.ControlsMode
import com.talnemex.androidtv.mvp.contracts.PlayerScreenView
import com.talnemex.androidtv.volume.VolumeEventListener
import com.talnemex.api.ApiError
import com.talnemex.app.TvApplication
import com.talnemex.difflist.IdentifiableItem
import com.talnemex.eventbasedplayer.state.Bandwidth
import com.talnemex.eventbasedplayer.state.PlaybackState
import com.talnemex.eventbasedplayer.state.PlayerLanguage
import com.talnemex.eventbasedplayer.state.PlayerState
import com.talnemex.eventbasedplayer.state.RewindDirection
import com.talnemex.eventbasedplayer.state.SeekInfo
import com.talnemex.eventbasedplayer.state.VideoSize
import com.talnemex.features.player.related.ContentSwitchHelper
import com.talnemex.features.player.related.RelatedContentContext
import com.talnemex.leanback.R
import com.talnemex.leanback.items.MediaFileItem
import com.talnemex.leanback.utils.WatchProgressSaver
import com.talnemex.libcommonutils.EventTracker
import com.talnemex.libcommonutils.UiThread
import com.talnemex.libmediaplayercommon.base.player.IviPlayerItem
import com.talnemex.libmediaplayercommon.base.player.PlayerItem
import com.talnemex.tv.player.PlayerSurface
import com.talnemex.libmediaplayercommon.base.player.utils.PlaybackSessionIds
import com.talnemex.libmediaplayercommon.base.player.utils.PlayerCapabilities
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toObservableTask
import com.talnemex.mvp.tasks.toObserverTask
import com.talnemex.mvp.tasks.toSingleTask
import com.talnemex.mvp.tasks.toSubscriptionTask
import com.talnemex.rxplayer.PlayerControl
import com.talnemex.rxplayer.PlayerRewindController
import com.talnemex.coroutineplayer.scale.PlayerScaleController
import com.talnemex.rxplayer.RxMediaSessionWrapper
import com.talnemex.rxplayer.state.ObservePlayerStateInteractor
import com.talnemex.utils.LocalBroadcastHelper
import com.talnemex.utils.Log
import com.talnemex.utils.PlayerExtrasFactory
import com.talnemex.utils.PlayerUtils
import com.talnemex.utils.lifecycle.LastStartedActivityLink
import com.talnemex.v3.entities.stream.SelectedContentRepository
import com.talnemex.v3.entities.stream.StreamLoader
import com.talnemex.v3.entities.utils.ContentUpdatesNotifier
import com.talnemex.v3.items.Availability
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.WithContentIdentity
import com.talnemex.v3.items.OnAirChannelItem
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.PlayableContent
import com.talnemex.v3.items.PlayableContentInfo
import com.talnemex.v3.items.StreamItem
import com.talnemex.v3.items.StreamPlayerItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.presenter.PinCodeValidatorPresenter
import com.talnemex.widgets.PlayerHolder
import tv.app.core.content.PlayerContent
import tv.app.core.events.PlayerEvents
import tv.app.core.player.interactors.ControlsModeInteractor
import tv.app.core.player.interactors.ObservePlayerContentInteractor
import tv.app.core.player.interactors.RelatedContentInteractor
import tv.app.player.DefaultPlayerFactory
import tv.app.player.extras.model.PlayerExtra
import tv.app.watch.availability.interactors.ObserveWatchAvailabilityInteractor

/**
 * initialContent seeds both contentId and contentInteractor. rcuVolumeController is started and
 * stopped with the view and blocked by updatePlayerView. restoreIntent is only forwarded to
 * background playback. onStreamLoaded is called after each startStreamPlayback with true when the
 * stream is external or the built item is an IviPlayerItem.
 */
class PlayerScreenPresenter(
    initialContent: PlayerContentArgs,
    private val rcuVolumeController: VolumeEventListener,
    private val restoreIntent: Intent,
    private val onStreamLoaded: (needSubscriptionWarning: Boolean) -> Unit,
) : MvpPresenter<PlayerScreenView>(), ContentPresenter {
    /**
     * Child presenter whose view is pinCodeValidatorView. It is used only by requestPinAndPlay,
     * which updatePlayerView calls while the availability requires a PIN.
     */
    private val pinCodeValidator = PinCodeValidatorPresenter().apply { bindChild(this) { pinCodeValidatorView } }

    /**
     * Last accepted content info. It is set to null by changeContent until matching info arrives,
     * and most actions return early while it is null.
     */
    private var contentState: PlayerContent? = null
    /**
     * Latest playback state from rewindController.observePlaybackState, passed to the UI state
     * builder.
     */
    private var mediaState: PlaybackState? = null
    /**
     * Set on every successful stream load and cleared on view detach. The ad-state observer starts
     * this stream when ads become enabled with no active player, so a null value there means
     * nothing starts.
     */
    private var currentStream: StreamItem? = null
    /**
     * Only startStreamPlayback sets this, so media files never give play() an item to hand to
     * background playback.
     */
    private var activePlayerItem: PlayerItem? = null
    /**
     * String resource of the last stream load error; a successful load or reload resets it to
     * null.
     */
    private var errorMessageRes: Int? = null
    private var playerHolder: PlayerHolder? = null
    /**
     * Starts Idle. Being Active is the precondition for seeking, pausing, resuming, back handling
     * and launcher hand-off.
     */
    private var playerState: PlayerState = PlayerState.Idle()
    /**
     * Set when the launcher receiver handed playback off. The next onViewDetached consumes it
     * instead of releasing the player.
     */
    private var launcherStartPending: Boolean = false
    private var watchAvailability: Availability = Availability.Unknown
    /**
     * Starts with isEnabled false, so stream playback waits until the ad interactor reports an
     * enabled state (see the observer in onViewAttached).
     */
    private var adState: AdState = AdState.Idle(false)
    private var controlsMode: ControlsMode = ControlsMode.HIDDEN
    /**
     * Id this screen expects. Content info whose id, originalId and live originId all differ from
     * it is dropped, and it is attached to player extras as ContentIdExtra.
     */
    private var contentId: String? = initialContent.id
    private val resources get() = TvApplication.instance.resources

    /**
     * Four callbacks for PlayerControl: a player supplier, a full replay, an in-place stream
     * reload, and a retry handler.
     */
    private val rxPlayer = PlayerControl(
        {
            // Asks PlayerUtils.takePlayer for the current content id and builds a default player
            // only when that returns null.
            PlayerUtils.takePlayer(contentState?.details?.id) ?: DefaultPlayerFactory.create()
        },
        {
            // Clears the loader cache before replaying. restart = false makes playPendingContent
            // skip its availability and PIN gate.
            StreamLoader.clearCache()
            playPendingContent(restart = false)
        },
        {
            // Unlike the replay callback, this keeps the current player item and only swaps its
            // URL through reloadStream.
            StreamLoader.clearCache()
            reloadStream()
        },
        { retryPendingContent() }
    )

    /**
     * Bridges the media session to the player. Its seek callbacks reuse
     * canSeekForward/canSeekBackward, and the last lambda reports playing only when the active
     * playback is PlaybackState.Playing.
     */
    private val mediaSession = RxMediaSessionWrapper(
        rxPlayer,
        { canSeekForward() },
        { canSeekBackward() },
        { pausePlayback() },
        { resumePlayback() },
        { close() },
        { (playerState as? PlayerState.Active)?.status?.playback is PlaybackState.Playing }
    )

    private val streamRepository = SelectedContentRepository()
    private val scaleController = PlayerScaleController()
    /**
     * The label for automatic quality comes from the R.string.auto resource.
     */
    private val playerStateSource = ObservePlayerStateInteractor(scaleController, autoQuality = resources.getString(R.string.auto))
    private val watchAvailabilityInteractor = ObserveWatchAvailabilityInteractor()
    private val controlsModeSubject = ControlsModeInteractor()
    /**
     * Both interactors observe the same repository stream, so onContentSelected updates the
     * content info and the related list together.
     */
    private val contentInteractor = ObservePlayerContentInteractor(initialContent, streamRepository.observeSelectedContent())
    private val relatedContentInteractor = RelatedContentInteractor(streamRepository.observeSelectedContent())
    private val streamLoader: StreamLoader = StreamLoader()
    private val rewindController = PlayerRewindController()
    /**
     * The ad interactor receives isHeartbeatTimestampRecent as its heartbeat check.
     */
    private val adPlayerStateInteractor = ObserveAdPlayerStateInteractor(
        ObserveAdEnabledInteractor(),
        ::isHeartbeatTimestampRecent
    )

    /**
     * A switch performed by the helper goes through changeContent with the target's identity.
     */
    private val contentSwitchHelper =
        ContentSwitchHelper { changeContent(it.identity) }

    private val launcherReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // restart is true only for "launcher_start_action"; "search_start_action" (the other
            // registered action) hands off with restart = false. The pending flag is set only when
            // the hand-off went through.
            if (tryPlayFromLauncher(restart = intent?.action == "launcher_start_action")) {
                launcherStartPending = true
            }
        }
    }

    /**
     * A missing timestamp returns false. Example: a timestamp of 10_000 with elapsedRealtime at
     * 11_500 gives a 1500 ms difference, which is under 2000, so the result is true; at 12_500 the
     * result is false.
     */
    private fun isHeartbeatTimestampRecent(contentId: String): Boolean {
        val timeMs: Long = AdHeartbeats.getTimestamp(contentId)?.toLong() ?: return false
        Log.debug(this, "isHeartbeatTimestampRecent() time diff = ${SystemClock.elapsedRealtime() - timeMs} ms")
        return (SystemClock.elapsedRealtime() - timeMs < 2000)
    }

    /**
     * Registers the receiver, availability observation and all subscriptions each time the view
     * attaches. If content was already known, for example on a re-attach, it also replays that
     * content.
     */
    override fun onViewAttached() {
        super.onViewAttached()
        registerLauncherReceiver()
        // Does anything only when contentState is already set; otherwise it cancels a stale
        // availability task.
        observeWatchAvailabilityIfNeeded()

        addTask(
            playerStateSource.toObserverTask(
                rxPlayer,
                onNext = { applyPlayerState(it) }
            )
        )
        addTask(
            controlsModeSubject.toObserverTask(
                rxPlayer,
                onNext = {
                    onViewModeChanged(it)
                    updatePlayerView()
                }
            )
        )
        addTask(
            contentInteractor.toObserverTask(
                rxPlayer,
                onNext = {
                    onContentInfoChanged(it)
                    updatePlayerView()
                }
            )
        )

        // Reacts only to real changes. Play and pause follow the isEnabled transitions, not every
        // state update.
        addTask(
            adPlayerStateInteractor.observeState().toSubscriptionTask(
                onNext = { newAdState ->
                    if (adState != newAdState) {
                        Log.debug(this, "adState=$newAdState")

                        // Read before overwriting adState, because the branch below compares the
                        // old and new enabled flags.
                        val oldEnabledValue = adState.isEnabled
                        adState = newAdState
                        updatePlayerView()

                        if (oldEnabledValue != newAdState.isEnabled) {
                            if (!newAdState.isEnabled) {
                                // Once isEnabled turns false (an ad starts), the player pauses.
                                rxPlayer.pause()
                            } else if (playerState is PlayerState.Active) {
                                // Once isEnabled turns true with a player already active, it
                                // resumes. With no active player, the loaded stream is started
                                // instead.
                                rxPlayer.resume()
                            } else {
                                // Covers the first start after loadAds: the stream is already
                                // loaded, but the player is not yet active.
                                currentStream?.let { startStreamPlayback(it) }
                            }
                        }
                    }
                }
            )
        )

        addTask(
            rewindController.observePlaybackState(rxPlayer).toSubscriptionTask(
                onNext = {
                    mediaState = it
                    updatePlayerView()
                }
            )
        )
        // External play requests go through play(true), which returns at once outside launcher
        // builds or without active playback.
        PlayerEvents.observeExternalPlayRequests()
            ?.toSubscriptionTask(onNext = { play(true) })
            ?.let { addTask(it) }
        rcuVolumeController.start()

        // restart = true means only content that is Available without a PIN is reloaded here.
        if (contentState != null) {
            playCurrentContentNow()
        }
    }

    fun setRelatedContentContext(relatedContentContext: RelatedContentContext) {
        contentInteractor.setRelatedContentContext(relatedContentContext)
    }

    /**
     * Back first closes any open controls or menu and closes the screen only when nothing was
     * hidden.
     */
    fun onBackPressed() {
        if (!hideControlsIfShown()) {
            close()
        }
    }

    fun isPlaybackActive(): Boolean = playerState is PlayerState.Active

    /**
     * IdleSeek followed by resetSeek, applied only when playback is active and controllable.
     */
    override fun restartPlayback() {
        showPlaybackControls()
        seekFromControls(SeekInfo.IdleSeek)
    }

    /**
     * Ignored while no content is loaded or when the already shown id is selected again. The
     * repository change then reaches contentInteractor.
     */
    override fun onContentSelected(selectedContent: ContentIdentity) {
        showPlaybackControls()
        val identityToLoad = selectedContent.id
        val state = contentState
        if (state != null && state.details.id != identityToLoad) {
            addTask(streamRepository.selectContent(identityToLoad).toSingleTask(key = streamRepository))
        }
    }

    override fun setVideoSize(size: VideoSize) {
        rxPlayer.setVideoSize(size)
    }

    /**
     * Picking a bandwidth or audio language also closes the menu it was picked from.
     */
    override fun selectBandwidth(bandwidth: Bandwidth) {
        rxPlayer.selectBandwidth(bandwidth)
        controlsModeSubject.setMode(ControlsMode.HIDDEN)
    }

    override fun selectAudioLanguage(language: PlayerLanguage) {
        rxPlayer.selectLanguage(language)
        controlsModeSubject.setMode(ControlsMode.HIDDEN)
    }

    override fun showBandwidthSelection() {
        controlsModeSubject.setMode(ControlsMode.BANDWIDTH_SELECTION)
    }

    override fun showAudioLanguageSelection() {
        controlsModeSubject.setMode(ControlsMode.AUDIO_LANGUAGE_SELECTION)
    }

    override fun showSubtitleSelection() {
        controlsModeSubject.setMode(ControlsMode.SUBTITLES_LANGUAGE_SELECTION)
    }

    /**
     * Opening or keeping the playback controls is allowed only from these three modes, so an open
     * selection menu is never replaced by a key press.
     */
    override fun showPlaybackControls() {
        if (controlsMode == ControlsMode.PLAYBACK ||
            controlsMode == ControlsMode.HIDDEN ||
            controlsMode == ControlsMode.CONTENT_LABEL_ONLY
        ) {
            controlsModeSubject.setMode(ControlsMode.PLAYBACK)
        }
    }

    override fun setVolumeVisible(visible: Boolean) {
        rcuVolumeController.changeVolume(visible)
    }

    override fun setRelatedRange(firstVisiblePosition: Int, lastVisiblePosition: Int) {
        relatedContentInteractor.setVisibleRange(
            firstVisiblePosition,
            lastVisiblePosition
        )
    }

    /**
     * Seeks only while the active playback reports isControllable; otherwise the request and the
     * controls reveal are dropped.
     */
    override fun seek(seekInfo: SeekInfo) {
        val playback = (playerState as? PlayerState.Active)?.status?.playback
        if (playback != null && playback.isControllable) {
            rewindController.seek(seekInfo)
            showPlaybackControls()
        }
    }

    /**
     * restart = false, so the availability and PIN gate in playPendingContent is bypassed.
     */
    override fun retryPlayback() {
        playPendingContent(restart = false)
    }

    override fun onVolumeUp() {
        onVolumeKeyPressed(true)
    }

    override fun onVolumeDown() {
        onVolumeKeyPressed(false)
    }

    override fun pauseRewind() {
        rewindController.pauseRewind()
    }

    override fun resumeRewind() {
        rewindController.resumeRewind()
    }

    override fun fastForward() {
        showPlaybackControls()
        seekFromControls(SeekInfo.HoldSeek(RewindDirection.FORWARD))
    }

    override fun rewindBackward() {
        showPlaybackControls()
        seekFromControls(SeekInfo.HoldSeek(RewindDirection.BACKWARD))
    }

    override fun resetSeek() {
        rewindController.resetSeek()
    }

    /**
     * Toggles on the active isPlaying flag; without an active player it tries to resume, which
     * resumePlayback then ignores.
     */
    override fun onPlayPause() {
        if ((playerState as? PlayerState.Active)?.status?.isPlaying == true) {
            pausePlayback()
        } else {
            resumePlayback()
        }
        showPlaybackControls()
    }

    /**
     * Direction 1 moves forward and -1 moves backward through the related content; see canSeek.
     */
    override fun canSeekForward() = canSeek(1)

    override fun canSeekBackward() = canSeek(-1)

    /**
     * Takes the scale type reported by the active state and passes it to the scale controller;
     * without an active state nothing happens.
     */
    override fun applyScaleType() {
        val state = playerState as? PlayerState.Active
        state?.status?.scaleType?.let { scaleController.switchScaleType(it) }
    }

    /**
     * Needs both a purchase target in the content info and a Purchasable availability. The when
     * order decides the route: multiple options first, then a known price (no analytics sent),
     * then subscription, rent (TVOD) and buy (EST). Example: no price and no subscription but a
     * rentPlan leads to the TVOD rents screen with a purchase-click event.
     */
    override fun onPurchaseClick(router: Router) {
        (contentState?.source as? PlayerContent.Source.Content)?.info?.purchase?.let { contentToPurchase ->
            (watchAvailability as? Availability.NotAvailable.Purchasable)?.purchaseOptions?.let {
                val price = it.price
                when {
                    it.hasMultipleOptions -> {
                        router.openPurchaseOptions(contentToPurchase, it)
                    }

                    price != null -> {
                        router.showProductsByContent(contentToPurchase)
                    }

                    it.subscription != null -> {
                        sendPurchaseAnalytics(isPurchase = true)
                        router.showProductsByContent(contentToPurchase)
                    }

                    it.rentPlan != null -> {
                        sendPurchaseAnalytics(isPurchase = false)
                        router.showRentsByContent(contentToPurchase, PaymentPlan.RentPlan.Type.TVOD)
                    }

                    it.buyPlan != null -> {
                        sendPurchaseAnalytics(isPurchase = false)
                        router.showRentsByContent(contentToPurchase, PaymentPlan.RentPlan.Type.EST)
                    }
                }
            }
        }
    }

    /**
     * Acts only in launcher builds with active playback, and only when both content info and a
     * loaded stream exist.
     */
    override fun play(restart: Boolean) {
        if (!resources.getBoolean(R.bool.is_launcher) || !isPlaybackActive()) {
            return
        }

        val contentInfo = (contentState?.source as? PlayerContent.Source.Content)?.info
        val pendingContent = contentInfo?.content
        val stream = currentStream

        if (pendingContent != null && stream != null) {

            // Keep the running player only if several players may run at once
            val detachedPlayer = if (PlayerCapabilities.getMaxPlayersCount() > 1 &&
                rxPlayer.currentPlayer?.isPlaying == true
            ) {
                // The detached player is passed on to background playback; on the release path
                // null is passed instead.
                rxPlayer.detachPlayer()
            } else {
                rxPlayer.release()
                null
            }

            val activeState = playerState as? PlayerState.Active
            val playback = activeState?.status?.playback
            val previewUrl = contentState?.details?.previewImage?.imageUrl
            // While paused or not playing, the preview image is preferred; during playback, or
            // without a preview, the logo is used.
            val poster = if (activeState?.status?.isPlaying != true && previewUrl != null) {
                previewUrl
            } else {
                contentState?.details?.logoImage?.imageUrl
            }

            // Without an item from startStreamPlayback nothing is handed off, even though the
            // player was already detached or released above.
            activePlayerItem?.let {
                PlayerUtils.startBackgroundPlayback(
                    pendingContent.identity,
                    it,
                    playback,
                    detachedPlayer,
                    buildPlayerExtras(stream, pendingContent),
                    restoreIntent,
                    poster,
                    false
                )
                // Only restart requests bring the launcher forward, using the last started
                // activity.
                if (restart) {
                    PlayerUtils.openLauncher(LastStartedActivityLink.getActivity())
                }
            }
        }
    }

    /**
     * Refuses when background playback already runs, outside launcher builds, or without active
     * playback. The result tells the receiver whether to mark the hand-off as pending.
     */
    private fun tryPlayFromLauncher(restart: Boolean): Boolean {
        if (PlayerUtils.isBackgroundPlaybackActive() ||
            !resources.getBoolean(R.bool.is_launcher) ||
            !isPlaybackActive()
        ) {
            return false
        }
        play(restart)
        return true
    }

    /**
     * Order matters: contentId is updated first so the next info for the new id passes the check
     * in onContentInfoChanged. Pending stream loads keyed by streamLoader are cancelled so a late
     * result cannot start the old stream. The player is stopped before the interactor emits new
     * content.
     */
    override fun changeContent(identity: ContentIdentity) {
        contentState = null
        this.contentId = identity.id
        taskExecutor.cancelTasks(streamLoader)
        rxPlayer.stop()
        contentInteractor.setContent(identity)
    }

    override fun close() {
        rxPlayer.stop()
        view?.close()
    }

    /**
     * The holder is kept so an IviPlayerItem can be attached to it in applyIviPlayerOverrides.
     */
    override fun attachSurface(holder: PlayerHolder, surface: PlayerSurface) {
        this.playerHolder = holder
        rxPlayer.setSurface(surface)
    }

    /**
     * The player survives holder loss only while background playback is active.
     */
    override fun onHolderDetached() {
        playerHolder = null
        if (!PlayerUtils.isBackgroundPlaybackActive()) rxPlayer.release()
    }

    /**
     * Only channels and events have a details route; other types and missing content do nothing.
     */
    override fun openContentDetails(router: Router) {
        val identity = contentState?.details?.identity ?: return
        when (identity.type) {
            ContentIdentity.Type.CHANNEL -> router.showChannelDetails(IdentifiableItem.create(identity))
            ContentIdentity.Type.EVENT -> router.showEventDetails(identity.id)
            else -> return
        }
    }

    /**
     * A pending launcher hand-off is consumed here and keeps the player. Otherwise the player is
     * released unless background playback runs.
     */
    override fun onViewDetached() {
        super.onViewDetached()
        unregisterLauncherReceiver()
        when {
            launcherStartPending -> launcherStartPending = false
            !PlayerUtils.isBackgroundPlaybackActive() -> rxPlayer.release()
        }
        // Clearing the stream stops a later ad-enabled transition from restarting it after the
        // view is gone.
        currentStream = null
        rcuVolumeController.setBlocked(false)
        rcuVolumeController.stop()
    }

    /**
     * Entering PLAYBACK resets the related visible range to positions 0..4, which drives
     * related-content paging.
     */
    private fun onViewModeChanged(controlsMode: ControlsMode) {
        this.controlsMode = controlsMode
        when (controlsMode) {
            ControlsMode.PLAYBACK -> {
                setRelatedRange(0, 4)
            }
            else -> Unit
        }
    }

    /**
     * Every control-driven seek is followed by resetSeek, so it acts as a single step.
     */
    private fun seekFromControls(seekInfo: SeekInfo) {
        seek(seekInfo)
        resetSeek()
    }

    /**
     * Equal states are ignored. The ad interactor is told it is paused only for an active player
     * that is not playing, and it gets a position only while Playing, otherwise null. Leaving
     * Active saves progress from the last active state.
     */
    private fun applyPlayerState(playerState: PlayerState) {
        val oldPlayerState = this.playerState
        val areStatesEquals = oldPlayerState == playerState
        if (!areStatesEquals) {
            this.playerState = playerState
            updatePlayerView()
            val activeState = playerState as? PlayerState.Active
            adPlayerStateInteractor.setPaused(activeState != null && !activeState.status.isPlaying)
            adPlayerStateInteractor.setPlayerPosition(
                (activeState?.status?.playback as? PlaybackState.Playing)?.playerTimeMs
            )
            if (oldPlayerState is PlayerState.Active && playerState !is PlayerState.Active) {
                consumeMediaStateFor(contentState, oldPlayerState)
            }
        }
    }

    /**
     * Sends playback analytics before each load. A load result for newly selected content triggers
     * loadAds, and playback then starts from the ad observer. For content whose ads are already
     * loaded, playback starts at once if ads are enabled; otherwise it waits for that observer.
     */
    private fun loadStreamAndPlay(pendingContent: PlayableContentInfo) {
        sendPlaybackAnalytics()
        Log.debug(this, "loading stream for $pendingContent")
        // A concurrent_views_limit_reached error maps to its own message; any other error maps to
        // the generic failure string.
        addTask(
            streamLoader.load(pendingContent.content).toSingleTask(
                onError = {
                    errorMessageRes =
                        if (ApiError.hasErrorCode(it, "concurrent_views_limit_reached")) R.string.concurrent_views_limit_reached
                        else R.string.failed_to_play_media
                    updatePlayerView()
                },
                onSuccess = { stream ->
                    Log.debug(this, "stream loaded")
                    currentStream = stream
                    errorMessageRes = null

                    if (adPlayerStateInteractor.contentId != pendingContent.content.id) {
                        adPlayerStateInteractor.loadAds(pendingContent.content.id, stream.ads)
                    } else if (adState.isEnabled) {
                        startStreamPlayback(stream)
                    }
                },
                key = streamLoader
            )
        )
    }

    /**
     * Re-keyed by the interactor, so clearing content also cancels the old availability stream.
     */
    private fun observeWatchAvailabilityIfNeeded() {
        val pendingContent = (contentState?.source as? PlayerContent.Source.Content)?.info
        if (pendingContent != null) {
            addTask(
                watchAvailabilityInteractor.toObserverTask(
                    pendingContent,
                    onNext = {
                        applyWatchAvailability(it)
                    }
                )
            )
        } else {
            taskExecutor.cancelTasks(watchAvailabilityInteractor)
        }
    }

    private fun playCurrentContentNow() {
        playPendingContent(restart = true)
    }

    /**
     * Media files skip stream loading, ads and availability; the numeric id becomes the item's
     * contentId string.
     */
    private fun playMediaFile(pendingContent: MediaFileItem) {
        sendPlaybackAnalytics()
        rxPlayer.play(
            PlayerItem(pendingContent.uri, contentId = pendingContent.id.toString()),
            preserveTrickPlay = true
        )
    }

    /**
     * Accepts info only if it differs and matches contentId by id, originalId or live originId.
     * Example: with contentId "42", info with id "7", originalId "8" and no originId is dropped. A
     * new identity resets ads and controls. If PlayerUtils reports this id already playing, it is
     * treated as available and replayed; otherwise availability is reset to Unknown and observed
     * afresh.
     */
    private fun onContentInfoChanged(contentInfo: PlayerContent?) {
        val oldIdentity = contentState?.details?.id
        val newIdentity = contentInfo?.details?.id
        val newOriginalId = contentInfo?.details?.originalId
        val pendingContentInfo = (contentInfo?.source as? PlayerContent.Source.Content)?.info
        val newLiveOriginId = pendingContentInfo?.content?.originId
        val oldRelated: List<OnAirChannelItem> =
            contentState?.details?.relatedContent?.filterIsInstance<OnAirChannelItem>().orEmpty()
        val newRelated: List<OnAirChannelItem> =
            contentInfo?.details?.relatedContent?.filterIsInstance<OnAirChannelItem>().orEmpty()
        val contentIsChanged =
            contentId != newIdentity && contentId != newOriginalId && contentId != newLiveOriginId

        if (contentState == contentInfo || contentIsChanged) return
        contentState = contentInfo

        PlayerUtils.setCurrentContentId(contentInfo?.details?.id)
        // Paging restarts only when the on-air channel subset changed and is non-empty.
        if (oldRelated != newRelated && newRelated.isNotEmpty()) {
            loadRelatedContent(newRelated)
        }
        if (oldIdentity != newIdentity) {
            adPlayerStateInteractor.reset()
            controlsModeSubject.setMode(ControlsMode.HIDDEN)
            val watchingNow = PlayerUtils.getPlayingContentId()
            if (watchingNow != null && watchingNow == newIdentity) {
                applyWatchAvailability(Availability.Available())
                playPendingContent(restart = false)
            } else {
                applyWatchAvailability(Availability.Unknown)
                observeWatchAvailabilityIfNeeded()
            }
        }
        updatePlayerView()
        // Media file sources replay on every accepted update, independent of the identity check.
        if (contentInfo?.source is PlayerContent.Source.MediaFile) {
            playPendingContent(restart = false)
        }
    }

    /**
     * Only one pagination task runs at a time under its key. Results are dropped if content was
     * cleared or the merge reports no change.
     */
    private fun loadRelatedContent(newRelated: List<OnAirChannelItem>) {
        taskExecutor.cancelTasks("RELATED_CONTENT_PAGINATION_KEY")
        addTask(
            relatedContentInteractor.observeRelatedContent(newRelated).toObservableTask(
                onNext = {
                    val (startItemIndex, freshItems) = it
                    val oldContentState = contentState ?: return@toObservableTask
                    val oldItems = oldContentState.details.relatedContent
                    val newContent = mergeRelatedContent(oldItems, freshItems, startItemIndex)
                        ?: return@toObservableTask
                    contentState = oldContentState.copy(oldContentState.details.copy(relatedContent = newContent))
                    updatePlayerView()
                },
                key = "RELATED_CONTENT_PAGINATION_KEY"
            )
        )
    }

    /**
     * In launcher builds with the volume-on-keys option and hidden controls, volume keys change
     * the volume; in every other case they reveal the controls.
     */
    private fun onVolumeKeyPressed(isMax: Boolean) {
        if (resources.getBoolean(R.bool.is_launcher) &&
            resources.getBoolean(R.bool.change_volume_on_up_down_buttons) &&
            controlsMode == ControlsMode.HIDDEN
        ) {
            setVolumeVisible(isMax)
        } else {
            showPlaybackControls()
        }
    }

    /**
     * Returns true when it consumed the back press. Nothing is consumed without an active player
     * or when only the content label is visible.
     */
    private fun hideControlsIfShown(): Boolean {
        if (playerState !is PlayerState.Active) return false
        return when (controlsMode) {
            ControlsMode.HIDDEN,
            ControlsMode.CONTENT_LABEL_ONLY -> false

            ControlsMode.PLAYBACK -> {
                controlsModeSubject.setMode(ControlsMode.HIDDEN)
                true
            }

            ControlsMode.BANDWIDTH_SELECTION -> {
                controlsModeSubject.setMode(ControlsMode.HIDDEN)
                true
            }

            ControlsMode.AUDIO_LANGUAGE_SELECTION -> {
                controlsModeSubject.setMode(ControlsMode.HIDDEN)
                true
            }

            ControlsMode.SUBTITLES_LANGUAGE_SELECTION -> {
                controlsModeSubject.setMode(ControlsMode.HIDDEN)
                true
            }
        }
    }

    /**
     * Offset is 0 when availability asks to start from the beginning, otherwise the stream's
     * startPosition; for example, 120000 becomes 0 when shouldStartFromBeginning is set. DRM and
     * subtitles are applied to whichever item type the override returns.
     */
    private fun startStreamPlayback(stream: StreamItem) {
        val content = (contentState?.source as? PlayerContent.Source.Content)?.info?.content ?: return
        val offset = if (watchAvailability.shouldStartFromBeginning) 0L else stream.startPosition
        Log.debugLazy(this) { "play stream with offset: ${stream.startPosition}" }
        val item = PlayerItem(stream.url, offset, PlaybackSessionIds.create(), content.id)
            .let { applyIviPlayerOverrides(it, stream.playerItem) }
            .apply {
                drm = stream.drm
                subtitles = stream.subtitles
            }
        rxPlayer.play(
            item,
            content.playerMetadata,
            true,
            extras = buildPlayerExtras(stream, content)
        )
        PlaybackAnalytics.onContentPlayed(content)
        activePlayerItem = item
        // Passes true when the stream is external or the override produced an IviPlayerItem.
        onStreamLoaded(stream.isExternal || item is IviPlayerItem)
    }

    /**
     * Playback restarts only on entering Available with different access than before, for example
     * Unknown to Available. An equal availability skips even the view update.
     */
    private fun applyWatchAvailability(availability: Availability) {
        val oldAvailability = watchAvailability
        if (oldAvailability != availability) {
            watchAvailability = availability

            if (availability is Availability.Available && !availability.hasSameAccess(oldAvailability)) {
                playCurrentContentNow()
            }
            updatePlayerView()
        }
    }

    /**
     * Volume keys stay blocked unless the player is active and only the label or nothing is shown.
     * While a PIN is required, the PIN request replaces the state push.
     */
    private fun updatePlayerView() {
        rcuVolumeController.setBlocked(
            playerState !is PlayerState.Active ||
                (controlsMode != ControlsMode.HIDDEN && controlsMode != ControlsMode.CONTENT_LABEL_ONLY)
        )
        val events = contentState?.details?.events
        if (events != null) {
            rewindController.setEventStartTimes(events.map { it.startAt.time })
        }
        updateMediaSession()
        val availability = watchAvailability
        if (availability is Availability.Available && availability.pinRequired) {
            requestPinAndPlay()
            return
        }
        val state = PlayerScreenStateUi.createState(
            playerState,
            adState,
            watchAvailability,
            contentState,
            controlsMode,
            mediaState,
            errorMessageRes
        )

        view?.showState(state)
    }

    /**
     * Prefers a non-empty displayName, then name, then an empty string.
     */
    private fun updateMediaSession() {
        contentState?.details?.let { content ->
            val description = content.displayName?.takeIf { it.isNotEmpty() } ?: content.name
            mediaSession.setMetadata(content.id, description ?: "")
        }
    }

    /**
     * ContentIdExtra comes first when contentId is set, followed by the factory extras.
     */
    private fun buildPlayerExtras(stream: StreamItem, content: PlayableContent): List<PlayerExtra> =
        mutableListOf<PlayerExtra>().apply {
            contentId?.let { add(ContentIdExtra(it)) }
            addAll(PlayerExtrasFactory.createExtras(stream, content))
        }

    /**
     * Builds an IviPlayerItem only when every required field is present; any missing one returns
     * the plain item. Example: a startPosition of "abc" fails toIntOrNull and becomes 0 without
     * falling back.
     */
    private fun applyIviPlayerOverrides(item: PlayerItem, iviPlayer: StreamPlayerItem?): PlayerItem {
        return if (iviPlayer?.playerType == StreamPlayerItem.PlayerType.IVI_PLAYER) {
            IviPlayerItem(
                item.url,
                item.startPosition,
                item.sessionId,
                item.contentId,
                iviPlayer.appVersion ?: return item,
                iviPlayer.key ?: return item,
                iviPlayer.subsite ?: return item,
                iviPlayer.session ?: return item,
                iviPlayer.userId ?: return item,
                iviPlayer.startPosition?.toIntOrNull() ?: 0,
                iviPlayer.duration?.toIntOrNull() ?: 0,
                iviPlayer.watchId ?: return item
            ).apply {
                // Attaches using the last started activity and the holder from attachSurface,
                // which may be null.
                attach(LastStartedActivityLink.getActivity(), playerHolder)
            }
        } else {
            item
        }
    }

    /**
     * isPurchase selects the subscription event over the purchase event; nothing is tracked
     * without purchase data.
     */
    private fun sendPurchaseAnalytics(isPurchase: Boolean) {
        (contentState?.source as? PlayerContent.Source.Content)?.info?.let { pendingContent ->
            val purchaseData = pendingContent.purchase
            if (purchaseData != null) {
                val type = ResourceTypeMapper.fromContentType(purchaseData.contentIdentity.type)
                val event = if (isPurchase) {
                    AnalyticsEvents.subscriptionClicked(type, purchaseData.id)
                } else {
                    AnalyticsEvents.purchaseClicked(type, purchaseData.id)
                }
                EventTracker.track(event)
            }
        }
    }

    /**
     * Called before every stream load and media file play; media files have no Content source, so
     * they return early here.
     */
    private fun sendPlaybackAnalytics() {
        val content = (contentState?.source as? PlayerContent.Source.Content)?.info?.content ?: return
        val type = ResourceTypeMapper.fromContentType(content.identity.type)
        EventTracker.track(AnalyticsEvents.playbackStarted(type, content.analyticsId))
    }

    /**
     * The change notice is sent whenever playback leaves Active; progress is saved only for
     * Content sources whose last state was Playing.
     */
    private fun consumeMediaStateFor(contentInfo: PlayerContent?, oldPlayerState: PlayerState.Active) {
        ContentUpdatesNotifier.notifyChanged()
        val pendingContent = (contentInfo?.source as? PlayerContent.Source.Content)?.info?.content ?: return
        val playbackState = (oldPlayerState.status.playback as? PlaybackState.Playing) ?: return

        WatchProgressSaver.save(pendingContent, playbackState)
    }

    /**
     * Without content details, seeking is reported as unavailable.
     */
    private fun canSeek(direction: Int): Boolean {
        val navigationData = contentState?.details ?: return false
        return contentSwitchHelper.switchContent(
            navigationData.id,
            navigationData.relatedContent,
            direction
        )
    }

    private fun playPendingContent(restart: Boolean) {
        when (val pendingContent = contentState?.source) {
            is PlayerContent.Source.Content -> {
                // Example: with restart = true and Unknown availability nothing loads; with
                // restart = false the same content loads anyway.
                val availability = watchAvailability
                // On restart play only content that is available without a PIN request
                if (!restart || (availability is Availability.Available && !availability.pinRequired)) {
                    loadStreamAndPlay(pendingContent.info)
                }
            }

            is PlayerContent.Source.MediaFile ->
                playMediaFile(pendingContent.file)

            else -> Unit
        }
    }

    /**
     * Closes the view only when canSeekForward returns false.
     */
    private fun retryPendingContent() {
        if (!canSeekForward()) {
            view?.close()
        }
    }

    /**
     * Keeps the current player item and only updates its URL.
     */
    private fun reloadStream() {
        val pendingContentInfo = (contentState?.source as? PlayerContent.Source.Content)?.info
        pendingContentInfo?.let { pendingContentInfo ->
            Log.debug(this, "loading stream for $pendingContentInfo")
            addTask(
                streamLoader.load(pendingContentInfo.content).toSingleTask(
                    onSuccess = { newStream ->
                        Log.debug(this, "stream loaded")
                        currentStream = newStream
                        errorMessageRes = null
                        rxPlayer.updateStreamUrl(newStream.url)
                    },
                    key = streamLoader
                )
            )
        }
    }

    /**
     * Cancelling the PIN closes the screen.
     */
    private fun requestPinAndPlay() {
        pinCodeValidator
            .requestPin({ close() }, { })
    }

    /**
     * One receiver handles both actions; the value 20 is passed through to LocalBroadcastHelper.
     */
    private fun registerLauncherReceiver() {
        val filter = IntentFilter("launcher_start_action")
        filter.addAction("search_start_action")
        LocalBroadcastHelper.getInstance().registerReceiver(
            launcherReceiver,
            filter,
            20
        )
    }

    private fun unregisterLauncherReceiver() {
        LocalBroadcastHelper.getInstance()
            .unregisterReceiver(launcherReceiver)
    }

    private fun isControllable(state: PlayerState.Active?): Boolean =
        state?.status?.playback?.isControllable == true

    /**
     * The controls are hidden through UiThread.post after pausing.
     */
    private fun pausePlayback() {
        val state = playerState as? PlayerState.Active
        if (isControllable(state) && state?.status?.isPlaying == true) {
            rxPlayer.pause()
            UiThread.post { hideControlsIfShown() }
        }
    }

    /**
     * Resumes only a controllable player that explicitly reports not playing.
     */
    private fun resumePlayback() {
        val state = playerState as? PlayerState.Active
        if (isControllable(state) && state?.status?.isPlaying == false) {
            rxPlayer.resume()
        }
    }

    // Returns the merged list only if some item in the range has changed
    private fun mergeRelatedContent(
        current: List<WithContentIdentity>,
        newItems: List<WithContentIdentity>,
        startIndex: IntRange
    ): List<WithContentIdentity>? =
        if (current.size == newItems.size && startIndex.any { current.getOrNull(it) != newItems.getOrNull(it) }) {
            // Also requires equal list sizes; otherwise null and no update. Example: two lists of
            // 10 with range 0..4, where index 2 differs, give a copy with indices 0..4 taken from
            // newItems.
            current.toMutableList().apply {
                startIndex.forEach { index ->
                    newItems.getOrNull(index)?.let { set(index, it) }
                }
            }
        } else null
}
