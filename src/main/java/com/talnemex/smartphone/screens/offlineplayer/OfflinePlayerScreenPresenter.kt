/*
 * Drives the offline playback screen for one downloaded item: it looks the item up in
 * DownloadsManager by id, starts its locally stored stream in a CoroutinePlayer, and turns player
 * state, controls mode and its own flags into a single screen state for the view. Three jobs
 * started in init feed controlsMode and playerState and bind rewind gestures to the player, and
 * every change ends in updateUiState. Content is looked up at construction, and the stream is
 * started after the lookup and again on each view attach. In updateUiState, closed, loadingStream
 * and blockedState all take priority over the live player state.
 */
package com.talnemex.smartphone.screens.offlineplayer

import com.talnemex.app.TvApplication
import com.talnemex.coroutineplayer.controls.ControlsModeController
import com.talnemex.coroutineplayer.controls.ControlsModeController.Mode.*
import com.talnemex.coroutineplayer.core.CoroutinePlayer
import com.talnemex.coroutineplayer.rewind.RewindController
import com.talnemex.eventbasedplayer.state.PlayerProgress
import com.talnemex.eventbasedplayer.state.PlayerScaleType
import com.talnemex.eventbasedplayer.state.PlayerState
import com.talnemex.eventbasedplayer.state.PlayerState.Active
import com.talnemex.eventbasedplayer.state.RewindDirection
import com.talnemex.heartbeat.HeartbeatService
import com.talnemex.libmediaplayercommon.base.player.StreamSource
import com.talnemex.libmediaplayercommon.base.player.utils.PlayerPreferencesHelper
import com.talnemex.mvp.MvpPresenter
import com.talnemex.smartphone.features.downloads.DownloadItem
import com.talnemex.smartphone.features.downloads.DownloadsManager
import com.talnemex.smartphone.screens.offlineplayer.OfflinePlayerScreenState.*
import com.talnemex.smartphone.screens.offlineplayer.helpers.PlayerBrightnessHelper
import com.talnemex.smartphone.screens.offlineplayer.helpers.VolumeHelper
import com.talnemex.utils.Log
import com.talnemex.v3.items.StreamItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * initialContentId is only handed to setContent at the end of init, after every property and
 * observer job has been set up.
 */
class OfflinePlayerScreenPresenter(initialContentId: String) : MvpPresenter<OfflinePlayerScreenView>() {
    companion object {
        // Modes in which back press only hides the controls instead of closing the screen
        private val optionsControlsModes = setOf(VOLUME, BRIGHTNESS)
    }

    /**
     * Stays null when no download exists for the id, and is then passed as null into the rendered
     * states.
     */
    private var content: DownloadItem? = null
    /**
     * Starts true so early renders show Loading; the shown code only ever sets it to false.
     */
    private var loadingStream: Boolean = true
    private var contentId: String? = null
    /**
     * Once set, every later render is Closed; nothing resets it.
     */
    private var closed: Boolean = false
    /**
     * A unique identity key that tags the content-lookup job in runWhilePresenterAlive.
     */
    private val contentLoadingKey = Any()

    /**
     * The second lambda reruns loadStreamAndPlay and the third closes the screen; when they are
     * invoked is decided inside CoroutinePlayer.
     */
    internal val player = CoroutinePlayer({ }, { loadStreamAndPlay() }, { onPlaybackCompleted() })
    private val rewindController = RewindController()
    internal val controlsModeController = ControlsModeController()
    private val volumeHelper = VolumeHelper(TvApplication.getInstance())

    internal var playerState: PlayerState = PlayerState.Idle()
    /**
     * Once set, it overrides any player state in updateUiState; the shown code never clears it.
     */
    private var blockedState: Blocked? = null
    /**
     * Preferred over the stream's stored offset when the stream is started, so a restart resumes
     * here; cleared when the content changes.
     */
    internal var lastPlaybackPosition: Int? = null
    /**
     * When true, loadStreamAndPlayOffline blocks playback even if a downloaded stream exists.
     */
    private var onlineStreamOnly: Boolean = false

    internal var controlsMode: ControlsModeController.Mode = HIDDEN

    init {
        runWhilePresenterAlive {
            controlsModeController.blockAndObserveMode(player.observeStatus()) {
                controlsMode = it
                updateUiState()
            }
        }

        runWhilePresenterAlive {
            // The controller drives the player's rewind and seek methods itself, so the rewind and
            // seek handlers below only forward gestures.
            rewindController.blockAndBindToPlayerMethods(
                    player::playerRewindStart,
                    player::playerRewindEnd,
                    player::playerSeek,
                    player.observeStatus(),
                    player.observeProgress()
            )
        }

        runWhilePresenterAlive {
            player.observeState().blockAndConsumeEachNext(true) { state ->
                playerState = state
                // Only Active states with Vod progress update the position; other progress kinds
                // keep the last known value.
                if (state is Active) {
                    (state.playbackState.progress as? PlayerProgress.Vod)?.positionMs?.let { position ->
                        lastPlaybackPosition = position
                    }
                }
                updateUiState()
            }
        }

        setContent(initialContentId)
    }

    fun hideControls() = controlsModeController.hideControls()
    fun showControls() = controlsModeController.tickleControls()

    /**
     * The mode is switched first so the render that follows already shows the new value.
     */
    fun changeBrightnessBy(diff: Float) {
        controlsModeController.showBrightnessControls()
        PlayerBrightnessHelper.changeBy(diff)
        updateUiState()
    }

    fun changeVolumeBy(diff: Float) {
        controlsModeController.showVolumeControls()
        volumeHelper.changeBy(diff)
        updateUiState()
    }

    /**
     * Same as changeVolumeBy, but steps by an integer amount through changeByValue.
     */
    fun changeVolumeByValue(diff: Int) {
        controlsModeController.showVolumeControls()
        volumeHelper.changeByValue(diff)
        updateUiState()
    }

    private fun close() {
        closed = true
        updateUiState()
    }

    /**
     * Always returns true, so the back press is consumed: in VOLUME or BRIGHTNESS it only hides
     * the overlay, in every other mode it closes the screen.
     */
    fun handleBackPressed(): Boolean {
        if (optionsControlsModes.contains(controlsMode)) {
            controlsModeController.hideControls()
        } else {
            close()
        }

        return true
    }

    private fun setContent(id: String) {
        Log.d(this, "set content to $id")
        // The same id with content already loaded is a no-op; the same id with null content
        // retries the lookup.
        if (contentId != id || content == null) {
            contentId = id
            lastPlaybackPosition = null
            loadContentAndStart()
        }
    }

    fun onRewindPressed(direction: RewindDirection) {
        // Tickling keeps visible controls from hiding while the user rewinds.
        controlsModeController.tickleControls()
        rewindController.onDirectionPressed(direction)
    }

    fun onRewindReleased() {
        controlsModeController.tickleControls()
        rewindController.onDirectionReleased()
    }

    fun onSeekPressedOnPositionMs(position: Int) = rewindController.onSeekPressedOnPositionMs(position)
    fun onSeekReleased() = rewindController.onSeekReleased()

    override fun onViewAttached() {
        super.onViewAttached()
        // Each attach starts loading again, which restores playback after onViewDetached destroyed
        // the surface.
        loadStreamAndPlay()
    }

    override fun onViewDetached() {
        super.onViewDetached()
        player.onSurfaceDestroyed()
        controlsModeController.hideControls()
        // Renders directly rather than through updateUiState, so the view is left in an
        // initial-loading state.
        view?.renderState(InitialLoading(content))
    }

    fun loadStreamAndPlay() {
        runWhilePresenterAlive { loadStreamAndPlayOffline() }
    }

    private fun loadContentAndStart() {
        contentId?.let { contentId ->
            var needLoadStream = true

            // Any previous playback is released before new content is looked up.
            player.release()
            controlsModeController.hideControls()

            // needLoadStream is captured by the block, so if the block runs again it only
            // refreshes content and does not start the stream a second time.
            runWhilePresenterAlive(contentLoadingKey) {
                content = DownloadsManager.getDownload(contentId)

                if (content == null) {
                    blockedState = Blocked.PlaybackError(content)
                    loadingStream = false
                    updateUiState()
                } else if (needLoadStream) {
                    loadStreamAndPlay()
                    needLoadStream = false
                }
            }
        }
    }

    internal suspend fun loadStreamAndPlayOffline() {
        // With null content nothing happens and loadingStream stays true.
        content?.let { item ->
            val stream = DownloadsManager.getStreamIfDownloaded(item.id)

            // Either a missing download or onlineStreamOnly leads to PlaybackError; in both cases
            // loading ends just below.
            if (stream != null && !onlineStreamOnly) {
                startStream(stream)
            } else {
                blockedState = Blocked.PlaybackError(item)
            }

            loadingStream = false
            updateUiState()
        }

    }

    internal suspend fun startStream(stream: StreamItem) {
        contentId?.let { contentId ->
            Log.d(this) { "start stream ${stream.url}" }
            // player.load is called on the Main dispatcher, whatever thread the caller is on.
            withContext(Dispatchers.Main) {
                // For example, a lastPlaybackPosition of 120000 wins over the stream's
                // lastVideoOffsetMs, and null falls back to it; listOfNotNull drops the heartbeat
                // listener when createIfValid returns null.
                player.load(
                        StreamSource(
                                stream.url,
                                lastPlaybackPosition ?: stream.lastVideoOffsetMs,
                                PlayerPreferencesHelper.getAudioTrackDefaultLanguage(),
                                contentId
                        ),
                        autoPlay = true,
                        listeners = listOfNotNull(
                                HeartbeatService.createIfValid(stream.heartbeat?.url, stream.heartbeat?.intervalMs),
                                DownloadsManager.createPlayerEventsListener(contentId)
                        )
                )
            }
        }
    }

    fun switchToNextScale(scale: PlayerScaleType) {
        controlsModeController.tickleControls()
        player.setScale(scale)
    }

    fun togglePlayPause() {
        // A local copy lets the smart cast to Active work on the mutable property.
        val playerState = playerState
        if (playerState is Active) {
            playerState.playbackState?.apply {
                if (paused) {
                    player.play()
                } else {
                    // Resuming is always allowed, but pausing happens only when the progress
                    // allows rewind and pause.
                    if (progress?.rewindAndPauseAllowed == true) {
                        player.pause()
                    }
                }
            }
        }
    }

    private fun onPlaybackCompleted() = close()

    internal fun updateUiState() {
        // Snapshots the mutable fields so the checks below see consistent values and can
        // smart-cast.
        val playerState = playerState
        val blockedState = blockedState
        val controlsMode = controlsMode
        withView {
            renderState(when {
                closed -> Closed
                // Checked before the blocked state. This flag only turns false once
                // loadStreamAndPlayOffline has run for loaded content or no download was found, and
                // the shown code never sets it back to true.
                loadingStream -> Playback.Loading(content, player.surfaceCallbacks)
                else -> {
                    // Order: a set blockedState, then an Idle state caused by an error, then
                    // Active by controls mode, else Loading.
                    blockedState ?: if (playerState is PlayerState.Idle && playerState.causedByError) {
                        Blocked.PlaybackError(content)
                    } else if (playerState is Active) {
                        when (controlsMode) {
                            // Volume is shown only in VOLUME; brightness is shown only in
                            // BRIGHTNESS and only if the helper returns a value. Any other mode
                            // shows full controls.
                            HIDDEN, VOLUME, BRIGHTNESS -> Playback.PlaybackNoUi(
                                    content,
                                    playerState.playbackState,
                                    player.surfaceCallbacks,
                                    showVolumeValue = if (controlsMode == VOLUME) volumeHelper.getCurrentVolume() else null,
                                    showBrightnessValue = PlayerBrightnessHelper.getCurrentBrightness()?.let {
                                        if (controlsMode == BRIGHTNESS) it else null
                                    }
                            )
                            else -> Playback.PlaybackControls(content, playerState.playbackState, player.surfaceCallbacks)
                        }
                    } else {
                        Playback.Loading(content, player.surfaceCallbacks)
                    }
                }
            })
        }
    }
}
