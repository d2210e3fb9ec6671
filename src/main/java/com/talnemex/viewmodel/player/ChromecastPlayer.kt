/*
 * Drives playback on a Cast receiver and mirrors the receiver's state into the shared player
 * state. onResume and onPause set isResumed and register the session listener. Session changes
 * flow through onSessionChanged into updateClient and setNewClient, which attaches a listener to
 * the RemoteMediaClient. That client's status and metadata callbacks feed updateRemoteStatus and
 * updateRemoteMediaInfo. play loads media through the client, or sets startWhenConnected so that
 * setNewClient calls play again once a client appears; seeks requested while not playing wait in
 * pendingSeekPosition until resume.
 */
package com.talnemex.viewmodel.player

import android.databinding.Bindable
import android.os.Bundle
import android.os.Handler
import com.google.android.gms.cast.Cast
import com.google.android.gms.cast.MediaLoadOptions
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManager
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.talnemex.app.Page
import com.talnemex.pagemanager.PageManager
import com.talnemex.utils.BRJava
import com.talnemex.utils.LogTv
import com.talnemex.utils.MediaInfoUtils
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.viewmodel.ViewModelContextDeprecated

class ChromecastPlayer(context: ViewModelContextDeprecated, playerController: PlayerController) : PlayerBase(context, playerController) {

    /**
     * Created on first access, which happens in the first onPause, onResume or updateSession call.
     */
    private val sessionManager: SessionManager by lazy(SessionManagerInitializer(context))
    private val sessionManagerListener = SessionManagerListenerImpl()
    private val clientListener = ClientListenerImpl()
    /**
     * When the receiver application's status changes, the client is re-read, so a client swap on
     * the same session is picked up.
     */
    private val currentSessionListener = object : Cast.Listener() {
        override fun onApplicationStatusChanged() {
            super.onApplicationStatusChanged()
            updateClient()
        }
    }
    private var currentSession: CastSession? = null
    /**
     * Holds PENDING_SEEK_NON when no seek is waiting; otherwise it holds a position stored by
     * seekTo while not playing, which getCurrentPosition reports and resume applies.
     */
    private var pendingSeekPosition = PENDING_SEEK_NON
    private var remoteClient: RemoteMediaClient? = null
    private val handler = Handler()
    /**
     * Gates updateSession and updateClient: while false they pass null, so a paused player lets go
     * of its session and client.
     */
    private var isResumed: Boolean = false
    /**
     * True from load until its result callback, so updateRemoteStatus reports preparing rather
     * than idle while the receiver is still idle; it is cleared when the client goes away.
     */
    private var isLoadingInProgress: Boolean = false

    /**
     * Set when media is ready but no client exists; setNewClient then calls play when a client
     * arrives. pause, release and resume clear it.
     */
    private var startWhenConnected: Boolean = false

    override fun getStartPlaybackPosition(): Int {
        // Live content reports -1 instead of the base start position, and loadDataAndPlay passes
        // this value to the load options.
        return if (mPlayerController.content.isLive) {
            -1
        } else {
            super.getStartPlaybackPosition()
        }
    }

    /**
     * Id taken from the receiver's media info, not from the local content; play and
     * onContentChanged compare the local content id against it.
     */
    private var currentItemId: String? = null
    override fun getContentId(): String? {
        return currentItemId
    }

    @Bindable
    override fun getPlayerName(): String {
        // Falls back to an empty string when there is no session, device or friendly name.
        currentSession?.let {
            it.castDevice?.let {
                it.friendlyName?.let { name ->
                    return name
                }
            }
        }
        return ""
    }

    override fun isConnected(): Boolean = currentSession != null

    override fun isRemote(): Boolean = true

    override fun getCurrentPosition(): Int = when {
        // A stored seek position wins, so the UI shows the target before the receiver has moved
        // there.
        pendingSeekPosition != PENDING_SEEK_NON -> pendingSeekPosition
        remoteClient != null -> remoteClient!!.approximateStreamPosition.toInt()
        else -> 0
    }

    override fun getDuration(): Int {
        if (remoteClient != null) {
            return remoteClient!!.streamDuration.toInt()
        }
        return 0
    }

    override fun onPause() {
        super.onPause()
        LogTv.d(this@ChromecastPlayer, "onPause")
        if (sessionManager != null) {
            sessionManager.removeSessionManagerListener(sessionManagerListener, CastSession::class.java)
        }
        isResumed = false
        // isResumed is now false, so this passes null and detaches the session and client
        // listeners.
        updateSession()
    }

    override fun onResume() {
        super.onResume()
        LogTv.d(this@ChromecastPlayer, "onResume")
        isResumed = true
        // Runs before the listener is added, so a session that is already active is picked up at
        // once.
        updateSession()

        if (sessionManager != null) {
            sessionManager.addSessionManagerListener(sessionManagerListener, CastSession::class.java)
        }
    }

    override fun pause() {
        // Returns early only when already paused with a client; without a client the flags and
        // state are still reset.
        if (mPlayerState.isPaused && remoteClient != null) {
            return
        }

        LogTv.d(this@ChromecastPlayer, "pause")

        startWhenConnected = false
        pendingSeekPosition = PENDING_SEEK_NON

        mPlayerState.setPaused()
        // The receiver's next status update sets the final state through updateRemoteStatus.
        mPlayerState.setBuffering()

        if (remoteClient != null) {
            remoteClient!!.pause()
        }
    }

    override fun play() {
        LogTv.d(this@ChromecastPlayer, "play")
        // The receiver already has this item: idle reloads it and paused resumes it, while other
        // states are left alone. With no client the status is null and nothing happens.
        if (mPlayerController.content.id == currentItemId) {
            val status = remoteClient?.playerState
            if (status != null) {
                when (status) {
                    MediaStatus.PLAYER_STATE_IDLE -> loadDataAndPlay()
                    MediaStatus.PLAYER_STATE_PAUSED -> resume()
                }
            }
        } else {
            loadDataAndPlay()
        }
    }

    private fun loadDataAndPlay() {
        LogTv.d(this@ChromecastPlayer, "loadDataAndPlay")
        if (!mPlayerController.content.hasStream()) {
            // Only asks for the stream here; nothing is sent to the receiver on this call.
            mPlayerController.content.loadStream(isRemote())
        } else {
            mPlayerState.setPreparing()
            // Null when either the playable content or the stream is missing; nothing loads then
            // and the state stays preparing.
            val mediaInfo = mPlayerController.content.playableContent?.let { playable ->
                mPlayerController.content.stream?.let { stream ->
                    MediaInfoUtils.buildMediaInfo(playable, stream)
                }
            }
            if (mediaInfo != null) {
                remoteClient?.let {
                    isLoadingInProgress = true
                    // The callback clears the loading flag whatever the result was.
                    it.load(mediaInfo, MediaLoadOptions.Builder()
                            .setAutoplay(true)
                            .setPlayPosition(getStartPlaybackPosition().toLong())
                            .build()).setResultCallback { isLoadingInProgress = false }
                } ?: run {
                    // No receiver yet: playback starts once a client connects
                    startWhenConnected = true
                }
            }
        }
    }

    override fun release() {
        LogTv.d(this@ChromecastPlayer, "release")
        startWhenConnected = false

        mPlayerState.setIdle()
        pendingSeekPosition = PENDING_SEEK_NON
        // Stops the receiver and leaves the local state idle.
        remoteClient?.stop()
    }

    override fun releaseByUser() {
        release()
    }

    override fun resume() {
        // Acts only when not playing and a client exists. A stored seek goes through seekInternal,
        // whose RESUME_STATE_PLAY also starts playback, so play is not called as well.
        if (!mPlayerState.isPlaying && remoteClient != null) {
            LogTv.d(this@ChromecastPlayer, "resume")

            startWhenConnected = false

            mPlayerState.setBuffering()

            if (pendingSeekPosition != PENDING_SEEK_NON) {
                seekInternal(pendingSeekPosition)
            } else {
                remoteClient!!.play()
            }
        }
    }


    override fun seekTo(position: Int): Boolean {
        if (remoteClient == null) {
            return false
        }
        LogTv.d(this, "seek to", position, "from", getCurrentPosition())
        // Returns true only when the seek is sent now. For example, paused at 10000 with
        // seekTo(30000): this returns false, getCurrentPosition reports 30000 until resume, and
        // onSeekComplete is posted so it runs after this call returns.
        val isWorking = state.isPlaying
        if (isWorking) {
            seekInternal(position)
        } else {
            // Remembered and applied on the next resume
            pendingSeekPosition = position
            handler.post {
                mPlayerController.onSeekComplete()
            }
        }
        return isWorking
    }

    fun onContentChanged() {
        // The local content moved away from the receiver's item, so prepared playback is released,
        // which stops the receiver.
        if (mPlayerController.content.id != currentItemId) {
            if (state.isPrepared) {
                release()
            }
        }
    }

    private fun seekInternal(position: Int) {
        if (remoteClient == null) {
            return
        }
        remoteClient?.let {
            // onSeekComplete runs when the result arrives; the stored position is cleared even
            // when no pending result is returned.
            val pendingResult = it.seek(position.toLong(), RemoteMediaClient.RESUME_STATE_PLAY)
            pendingResult?.setResultCallback { mPlayerController.onSeekComplete() }
        }
        pendingSeekPosition = PENDING_SEEK_NON
    }

    /**
     * The Cast listener moves from the old session to the new one before the client is re-read;
     * then the player-name binding is refreshed and the controller re-evaluates the active player.
     */
    private fun onSessionChanged(newSession: CastSession?) {
        currentSession?.removeCastListener(currentSessionListener)
        currentSession = newSession
        currentSession?.addCastListener(currentSessionListener)
        LogTv.d(this, "update session", isResumed, currentSession != null)
        updateClient()
        notifyPropertyChanged(BRJava.PLAYER_NAME)
        mPlayerController.updateActivePlayer()
    }

    private fun setNewClient(client: RemoteMediaClient?) {
        // Skips an unchanged client, so repeated session callbacks neither register the listener
        // twice nor trigger play again.
        if (remoteClient != client) {
            remoteClient?.removeListener(clientListener)
            remoteClient = client
            remoteClient?.addListener(clientListener)
            LogTv.d(this, "update client", isResumed, remoteClient != null)
            updateRemoteMediaInfo()
            updateRemoteStatus()

            // Finishes a start deferred by loadDataAndPlay.
            if (startWhenConnected && remoteClient != null) {
                play()
            }

            if (remoteClient == null) {
                isLoadingInProgress = false
            }
        }
    }

    private fun updateRemoteStatus() {
        // No client counts as idle.
        val mediaStatus = if (remoteClient == null) MediaStatus.PLAYER_STATE_IDLE else remoteClient!!.playerState
        LogTv.d(this, "updateRemoteStatus: ", mediaStatus)
        when (mediaStatus) {
            MediaStatus.PLAYER_STATE_PLAYING -> mPlayerState.setPlaying()
            MediaStatus.PLAYER_STATE_PAUSED -> mPlayerState.setPaused()
            // Buffering and unknown map to buffering once prepared, otherwise to preparing.
            MediaStatus.PLAYER_STATE_BUFFERING, MediaStatus.PLAYER_STATE_UNKNOWN -> {
                if (mPlayerState.isPrepared) {
                    mPlayerState.setBuffering()
                } else {
                    mPlayerState.setPreparing()
                }
            }
            else -> {
                // Idle and any other status become preparing while a load is deferred or in
                // flight, otherwise idle.
                if (startWhenConnected || isLoadingInProgress) {
                    mPlayerState.setPreparing()
                } else {
                    mPlayerState.setIdle()
                }
            }
        }
    }

    private fun updateSession() {
        // Null when not resumed, which onSessionChanged treats as no session.
        onSessionChanged(sessionManager.takeIf { isResumed }?.currentCastSession)
    }

    private fun updateClient() {
        val client = currentSession?.takeIf { isResumed }?.remoteMediaClient
        setNewClient(client)
    }

    // Opens the minimized player page for content the receiver plays that differs from the local one
    private fun updateRemoteMediaInfo() {
        // The status is refreshed first so the isIdle check below sees the receiver's state.
        // currentItemId changes only when the receiver has media info.
        remoteClient?.let { client ->
            client.mediaInfo?.let { mediaInfo ->
                updateRemoteStatus()
                currentItemId = MediaInfoUtils.extractDataId(mediaInfo)
                LogTv.d(this@ChromecastPlayer, "updateRemoteMediaInfo: ", currentItemId)
                // Example: the receiver plays a movie whose id differs from the local content and
                // the state is not idle, so the main player opens minimized with
                // ContentIdentity.movie; an unknown type string opens nothing.
                currentItemId?.takeIf { it != mPlayerController.content.id && !state.isIdle }?.let {
                    val contentIdentity = when (MediaInfoUtils.extractDataType(mediaInfo)) {
                        "movie" -> ContentIdentity.movie(it)
                        "event" -> ContentIdentity.event(it)
                        "episode" -> ContentIdentity.episode(it)
                        "channel" -> ContentIdentity.channel(it)
                        else -> null
                    }
                    contentIdentity?.let { identified ->
                        PageManager.getInstance()
                                .showPage(Page.MAIN_PLAYER,
                                        Bundle().apply {
                                            putSerializable("item", identified)
                                            putBoolean("minimized", true)
                                        })
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Sentinel for "no seek waiting".
         */
        private const val PENDING_SEEK_NON = -1
    }

    /**
     * Session end and start failure clear the session directly, while start and resume re-read the
     * current session through updateSession; the remaining callbacks change nothing.
     */
    private inner class SessionManagerListenerImpl : SessionManagerListener<CastSession> {

        override fun onSessionEnding(castSession: CastSession) {}

        override fun onSessionEnded(castSession: CastSession, error: Int) {
            onSessionChanged(null)
        }

        override fun onSessionStarting(castSession: CastSession) {}

        override fun onSessionStarted(castSession: CastSession, s: String) {
            updateSession()
        }

        override fun onSessionStartFailed(castSession: CastSession, i: Int) {
            onSessionChanged(null)
        }

        override fun onSessionResuming(castSession: CastSession, s: String) {}

        override fun onSessionResumed(castSession: CastSession, wasSuspended: Boolean) {
            updateSession()
        }

        override fun onSessionResumeFailed(castSession: CastSession, i: Int) {
        }

        override fun onSessionSuspended(castSession: CastSession, i: Int) {

        }
    }

    /**
     * Status updates refresh the player state and metadata updates refresh the item id; the other
     * callbacks change nothing.
     */
    private inner class ClientListenerImpl : RemoteMediaClient.Listener {
        override fun onStatusUpdated() {
            updateRemoteStatus()
        }

        override fun onMetadataUpdated() {
            updateRemoteMediaInfo()
        }

        override fun onQueueStatusUpdated() {

        }

        override fun onPreloadStatusUpdated() {

        }

        override fun onSendingRemoteMediaRequest() {}

        override fun onAdBreakStatusUpdated() {

        }
    }

}
