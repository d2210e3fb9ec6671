/*
 * Plays content on a remote set-top box through the Cast framework's session manager, and treats
 * only sessions of type StbSession as usable. The session is tracked only while resumed: onResume
 * reads it and then starts listening for events, and onPause stops listening and clears it. play
 * sends the controller's content once per content id, moving the state to preparing and then
 * playing. release forgets that id, so the same item can be sent again. Each session change
 * refreshes the bound player name and asks the controller to update the active player.
 */
package com.talnemex.viewmodel.player

import android.databinding.Bindable
import com.google.android.gms.cast.framework.Session
import com.google.android.gms.cast.framework.SessionManager
import com.google.android.gms.cast.framework.SessionManagerListener
import com.talnemex.smartphone.features.mediaroute.StbSession
import com.talnemex.utils.BRJava
import com.talnemex.utils.CastContextFactory
import com.talnemex.utils.LogTv
import com.talnemex.viewmodel.ViewModelContextDeprecated

class StbPlayer(context: ViewModelContextDeprecated, playerController: PlayerController)
    : PlayerBase(context, playerController) {

    private var currentItemId: String? = null
    private var currentSession: StbSession? = null
    private var isResumed = false

    /**
     * Null when no shared Cast context is returned; every use is a safe call, so session handling
     * then sees no session.
     */
    private val sessionManager by lazy<SessionManager?> { CastContextFactory.getSharedInstance(context.activity)?.sessionManager }
    private val sessionManagerListener = SessionManagerListenerImpl()

    @Bindable
    override fun getPlayerName(): String = currentSession?.name.orEmpty()
    override fun getContentId(): String? = currentItemId
    override fun getCurrentPosition(): Int = -1
    override fun getDuration(): Int = 0
    override fun isConnected(): Boolean = currentSession != null
    override fun getStartPlaybackPosition(): Int = 0
    override fun isRemote(): Boolean = true

    /**
     * Drops the sent id and returns to idle only when the controller now holds a different item
     * and the player is prepared.
     */
    fun onContentChanged() {
        val item = mPlayerController.content
        if (item.id != currentItemId) {
            if (state.isPrepared) {
                release()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        LogTv.d(this, "onPause")
        sessionManager?.removeSessionManagerListener(sessionManagerListener, Session::class.java)
        isResumed = false
        updateSession()
    }

    override fun onResume() {
        super.onResume()
        LogTv.d(this, "onResume")
        isResumed = true
        updateSession()
        sessionManager?.addSessionManagerListener(sessionManagerListener, Session::class.java)
    }

    override fun play() {
        LogTv.d(this, "play")
        val item = mPlayerController.content
        // Repeated calls for the item already sent do nothing. Without a session the id is not
        // recorded, so a later call retries.
        if (item.id != currentItemId) {
            updateSession()
            if (currentSession != null) {
                currentItemId = item.id
                mPlayerState.setPreparing()
                remotePlay()
            }
        }
    }

    override fun release() {
        LogTv.d(this, "release")
        currentItemId = null
        mPlayerState.setIdle()
    }

    override fun releaseByUser() = release()
    override fun pause() {}
    override fun seekTo(position: Int) = false

    /**
     * Sends the current content again whenever the state is not playing and a session exists,
     * whatever id was last sent.
     */
    override fun resume() {
        if (!mPlayerState.isPlaying && currentSession != null) {
            LogTv.d(this, "resume")
            remotePlay()
        }
    }

    /**
     * Nothing is sent and the state stays as it was when there is no playable content or no
     * session.
     */
    private fun remotePlay() {
        mPlayerController?.content
                ?.playableContent
                ?.let { mediaItem ->
                    currentSession?.let {
                        it.play(mediaItem)
                        mPlayerState.setPlaying()
                    }
                }
    }

    fun updateSession() {
        // While paused the manager is skipped, and a session that is not an StbSession becomes
        // null after the cast, so both cases read as no session.
        val session: Session? = sessionManager
                .takeIf { isResumed }
                ?.currentSession

        onSessionChanged(session as? StbSession)
    }

    private fun onSessionChanged(newSession: StbSession?) {
        // Returns early only when there was no session and still is none; any non-null session,
        // even the same one, notifies.
        if (newSession == null && currentSession == null) {
            return
        }

        LogTv.d(this, "update session", newSession != null)
        currentSession = newSession
        notifyPropertyChanged(BRJava.PLAYER_NAME)
        mPlayerController.updateActivePlayer()
    }

    /**
     * Start and resume events re-read the current session, end and failed-start events clear it,
     * and the other events change nothing.
     */
    private inner class SessionManagerListenerImpl : SessionManagerListener<Session> {
        override fun onSessionStarting(session: Session) {
            LogTv.d(this, "onSessionStarting")
            updateSession()
        }

        override fun onSessionEnded(session: Session, error: Int) {
            LogTv.d(this, "onSessionEnded")
            onSessionChanged(null)
        }

        override fun onSessionResumed(session: Session, wasSuspended: Boolean) {
            LogTv.d(this, "onSessionResumed")
            updateSession()
        }

        override fun onSessionResuming(session: Session, name: String) {}
        override fun onSessionSuspended(session: Session, reason: Int) {}

        override fun onSessionEnding(session: Session) {
            LogTv.d(this, "onSessionEnding")
        }

        override fun onSessionStarted(session: Session, name: String) {
            LogTv.d(this, "onSessionStarted")
        }

        override fun onSessionStartFailed(session: Session, errorCode: Int) {
            LogTv.d(this, "onSessionStartFailed")
            onSessionChanged(null)
        }

        override fun onSessionResumeFailed(session: Session, error: Int) {
        }
    }
}
