/*
 * Runs a small on-screen player (the HUD) inside a foreground service, either as a visible
 * floating view or as background-only playback, and keeps a media session and notification in step
 * with it. Opening reuses or creates a player, attaches listeners and, in background mode,
 * prepares the stream at once. Player callbacks then drive the view, the notification and the
 * session metadata. Closing saves the position, releases or hands back the player to the context,
 * and optionally returns to the parent activity. Most members share the `hudOpen`, `hudContext`
 * and `player` state, and callbacks check `hudOpen` so that late events after a close are ignored.
 */
package com.talnemex.libhud

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.support.v4.media.session.MediaSessionCompat
import android.view.View
import androidx.media.session.MediaButtonReceiver
import com.talnemex.baselib.app.ApplicationBase
import com.talnemex.app.Analytics
import com.talnemex.libcommonutils.ThreadUtils
import com.talnemex.libmediaplayercommon.MediaPlayerCreationHelper
import com.talnemex.libcommonutils.images.PicassoHolder
import com.talnemex.libcommonutils.keyboard.KeyboardVisibilityTracker
import com.talnemex.tv.player.IMediaPlayer
import com.talnemex.tv.player.TalneMexMediaPlayer as MediaPlayerWrapper
import com.talnemex.tv.player.TalneMexMediaPlayer.PlaybackStateListener
import com.talnemex.libmediaplayercommon.base.player.PlayerConfig
import com.talnemex.tv.player.PlayerTrackInfo
import com.talnemex.libmediaplayercommon.base.player.StreamSource
import com.talnemex.libmediaplayercommon.base.player.utils.PlayerParameters
import com.talnemex.tv.player.PlayerUtils
import com.talnemex.utils.Log
import com.talnemex.utils.Logger
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import rx.Subscription

class HudPlayerService : Service() {

    /**
     * Returned from every bind so that clients in the same process can reach this service instance
     * directly.
     */
    private val binder = HUDBinder()

    /**
     * Set by openView, cleared at the end of closeHud; while it is null, updateNotification does
     * nothing unless forced.
     */
    private var hudContext: HudContext? = null

    /**
     * Cached track list used by updateTrackForBitrate; it is refreshed on prepare and on player
     * reuse, and fetched lazily on a bitrate info event.
     */
    private var trackInfos: Array<out PlayerTrackInfo>? = null

    fun openView(context: HudContext) {
        hudContext = context
        openHudView()
    }

    fun returnToPlayback() {
        // Opens the parent activity. The player is destroyed if no frame has been rendered yet;
        // otherwise it is left alive in the context, unless closeHud forces destruction because of
        // the player type.
        closeHud(true, firstFrameRendered.not(), true)
    }

    fun setListener(listener: OnHUDListener) {
        this.hudListener = listener
    }

    fun hideHudView() {
        hudView?.hideView()
    }

    private var hudView: HudView? = null
    private var hudListener: OnHUDListener? = null

    private var player: MediaPlayerWrapper? = null
    private var mediaSessionWrapper: MediaSessionWrapper? = null

    /**
     * Wall-clock time of the last open; it feeds the open timeout and the analytics timing sent on
     * close.
     */
    private var startTimeMillis = 0L
    /**
     * Set by a first-frame info event, by an audio track match, or when a reused player is not
     * playing; reset in createPlayer.
     */
    private var firstFrameRendered = false
    private var playbackError = false

    val isOpened: Boolean get() = hudOpen
    /** Opened a moment ago and no frame shown yet: the HUD is still starting. */
    val isOpenTimeoutActive: Boolean get() = hudOpen && !firstFrameRendered && System.currentTimeMillis() - startTimeMillis < OPEN_TIMEOUT_MS

    /** Closes the window; with releasePlayer false its player stays alive in the context for the app to take back. */
    fun closeView(releasePlayer: Boolean = true) = closeHud(false, releasePlayer, true)

    fun setVisible() {
        hudView?.visibility = View.VISIBLE
    }
    fun isPlaybackActive() = player?.takeIf { it.isPrepared() }?.isPlaying == true
    /**
     * With no context the elvis yields true, so the HUD counts as background-only, not visible.
     */
    fun isVisibleMode() = !(hudContext?.isBackgroundPlayback ?: true)

    private var hudOpen = false

    private var thumbnail: Bitmap? = null

    private var keyboardSubscription: Subscription? = null

    private val videoSizeListener = object : IMediaPlayer.OnVideoSizeChangedListener {
        override fun onVideoSizeChanged(mp: IMediaPlayer?, width: Int, height: Int) {
            setVideoSize(width, height)
        }
    }
    /**
     * Fires when the player finishes preparing; onPlayerError then starts playback and refreshes
     * tracks and metadata.
     */
    private val completionListener = object : IMediaPlayer.OnPreparedListener {
        override fun onPrepared(mp: IMediaPlayer?) {
            onPlayerError()
        }
    }
    /**
     * Routes every info event to onPlayerInfo, whose return value tells the player whether the
     * event was handled.
     */
    private val errorListener = object : IMediaPlayer.OnInfoListener {
        override fun onInfo(mp: IMediaPlayer?, what: Int, extra: Int): Boolean {
            return onPlayerInfo(what, extra)
        }
    }
    private val bufferListener = object : IMediaPlayer.OnBufferingUpdateListener {
        override fun onBufferingUpdate(mp: IMediaPlayer?, percent: Int) {
            onBufferUpdate(percent)
        }
    }
    private val titleListener = object : IMediaPlayer.OnTitleChangedListener {
        override fun onTitleChanged(mp: IMediaPlayer?, title: String?) {
            showTitle(title)
        }
    }
    private val completedListener = object : IMediaPlayer.OnCompletionListener {
        override fun onCompletion(mp: IMediaPlayer?) {
            onPlaybackCompleted()
        }
    }

    private val playStateListener: PlaybackStateListener = object : PlaybackStateListener {
        override fun onResume() {
            updatePlayState(true)
        }

        override fun onStopped() {
            // Dropping the foreground state when the player stops lets the service be stopped, but
            // it does not close the HUD.
            stopForegroundService()
        }

        override fun onPause() {
            updatePlayState(false)
        }
    }

    override fun onBind(intent: Intent): IBinder {
        Log.verbose(this, "onBind")
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        hudOpen = false
    }

    override fun onDestroy() {
        Log.verbose(this, "onDestroy")
        hudListener = null
        stopHud()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.verbose(this, "onStartCommand called with intent $intent,mediaSessionWrapper is $mediaSessionWrapper")
        // Forced so that startForeground is called even when no context is set, in which case the
        // title and subtext are empty.
        updateNotification(isPlaybackActive(), true)
        mediaSessionWrapper?.let { wrapper -> MediaButtonReceiver.handleIntent(wrapper.mediaSession, intent) }
        when (intent?.action) {
            // Play/pause toggle from the notification: a playing player is paused, and any other
            // case, including no player, goes to resumePlayback; pausePlayback returns Unit, so
            // the elvis branch is never taken after it.
            ACTION_PAUSE ->
                player?.takeIf { it.isPlaying }?.let {
                    pausePlayback()
                } ?: resumePlayback()
            ACTION_CLOSE -> stopHud()
        }
        // START_STICKY asks the system to recreate the service after it is killed; the intent may
        // then be null, which matches neither action.
        return Service.START_STICKY
    }

    fun stopHud(internalCall: Boolean = true) {
        closeHud(false, internalCall, true)
    }

    fun pausePlayback() {
        // A stopped player cannot simply pause or resume, so both toggles rebuild it through
        // restartHudPlayer.
        if (player?.isStopped() == true) {
            restartHudPlayer()
        } else {
            player?.pause()
        }
    }

    fun resumePlayback() {
        if (player?.isStopped() == true) {
            restartHudPlayer()
        } else {
            player?.start()
        }
    }

    private fun openHudView() {
        Log.info("hud_channel", "[np] open HUD view")
        // Guards against a second open, which would leak the first view and keyboard subscription.
        if (hudOpen) return // hud is already open

        try {
            val context: Context = applicationContext
            hudView = HudView(
                this,
                context,
                hudContext?.isEnableControls ?: false
            ).apply {
                visibility = if (isVisibleMode()) View.VISIBLE else View.INVISIBLE
                hideProgressBar()
                hideThumbnail()
                showTitle(null)
                setControlsVisible(false)
            }
            keyboardSubscription = KeyboardVisibilityTracker.observe().subscribe { isKeyboardOpened ->
                Log.info("hud_channel", "onKeyboardVisibilityChanged to $isKeyboardOpened")
                hudView?.setIsKeyboardOpened(isKeyboardOpened)
            }
        } catch (e: Throwable) {
            // A failed view is fatal only in visible mode: the context player is prepared for a
            // surface change and the error is rethrown. In background mode the error is swallowed
            // and playback continues with no view.
            if (isVisibleMode()) {
                Log.error("hud_channel", e)
                hudContext?.player?.onSurfaceChangePrepare()
                throw e
            }
        }
        // Set before createPlayer, because callbacks fired during preparation check hudOpen and
        // would otherwise be dropped.
        hudOpen = true
        createPlayer()
        startTimeMillis = System.currentTimeMillis()
        // Default artwork for the notification and session until the Picasso load in this method
        // replaces it.
        thumbnail = BitmapFactory.decodeResource(resources, R.drawable.hud_notification_icon)
        try {
            // Channels exist only on API 26 and up, and the same channel id is used by the
            // notification builder; creating an existing channel again is harmless.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
                    NotificationChannel("hud_channel", "hud channel", NotificationManager.IMPORTANCE_LOW)
                )
            }
        } catch (_: Throwable) {
        }
        updateNotification(isPlaybackActive())
        hudContext?.imageUrl?.let { url ->
            PicassoHolder.defaultPicasso.load(url).into(thumbnailTarget)
        }
        hudView?.showVisibleParts()
        hudListener?.onHudOpened()
    }

    private fun startPlayback() {
        player?.setLooping(false)
        attachListeners()
        player?.let {
            // A new session wrapper is built for each player, and its content-switch callback
            // leads to switchToContent.
            mediaSessionWrapper = MediaSessionWrapper(it, ::switchToContent)
            updateMediaMetadata()
            setSessionExtras()
            setSessionQueue()
        }
        // Background playback has no view to trigger preparation, so the stream is prepared at
        // once with no config; in visible mode the caller must call prepareMedia later.
        if (!isVisibleMode()) {
            prepareMedia(null)
        } else {
            hudView?.hideWatchAgainButton()
        }
    }

    /**
     * Kept as a field so the same target object outlives the asynchronous Picasso load.
     */
    private val thumbnailTarget = object : Target {
        override fun onBitmapFailed(errorDrawable: Drawable?) {
            Logger.debug(this, "thumbnail failed")
        }

        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom) {
            bitmap?.let { applyThumbnail(it) }
        }

        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
        }
    }

    private fun applyThumbnail(bitmap: Bitmap) {
        // A bitmap that arrives after the HUD closed is dropped, so it cannot overwrite the next
        // session's artwork.
        if (hudOpen) {
            thumbnail = bitmap
            updateMediaMetadata()
            updateNotification(isPlaybackActive())
            hudView?.setImageBitmap(bitmap)
            // The thumbnail is shown only when the view reports video info as available.
            hudView?.takeIf { it.isVideoInfoAvailable }?.showThumbnail()
        }
    }

    private fun restartHudPlayer() {
        Logger.debug(this, "restarting hud player")
        // closeHud clears hudContext, so it is kept and restored for the reopen. The close
        // destroys the player and sets the context's player to null, so openHudView creates a
        // fresh one, while the foreground state is kept through the restart.
        val curContext = hudContext
        closeHud(false, true, false)
        hudContext = curContext
        openHudView()
    }

    private fun onBufferUpdate(percent: Int) {
        if (hudOpen && !playbackError) {
            // For example, 40 shows the spinner and 100 hides it.
            if (percent >= 100) {
                hudView?.hideProgressBar()
            } else {
                hudView?.showProgressBar()
            }
        }
    }

    private fun onPlaybackCompleted() {
        Logger.debug(this, "onCompleted")
        updateNotification(false, false)
    }

    private fun onPlayerInfo(what: Int, extra: Int): Boolean {
        // Returning false while closed leaves the event unhandled; any code while open is reported
        // as handled.
        if (!hudOpen) return false
        when (what) {
            MediaPlayerWrapper.MEDIA_INFO_BUFFERING_START -> hudView?.showProgressBar()
            MediaPlayerWrapper.MEDIA_INFO_BUFFERING_END -> hudView?.hideProgressBar()
            -1202 -> {
                Log.debug("hud_channel", "[np] MEDIA_INFO_FIRST_FRAME_RENDERED")
                firstFrameRendered = true
            }
            // the extra value is the bitrate of the newly selected track
            -1101 -> {
                if (trackInfos == null) {
                    trackInfos = player?.getTrackInfo()
                }
                updateTrackForBitrate(extra)
            }
            -1105 -> {
                // A non-negative extra shows the spinner and a negative one hides it.
                if (extra >= 0) hudView?.showProgressBar() else hudView?.hideProgressBar()
            }
        }
        return true
    }

    private fun setVideoSize(width: Int, height: Int) {
        hudView?.setVideoScale(width, height)
    }

    private fun showTitle(title: String?) {
        hudView?.showTitle(title)
    }

    /**
     * Called when the player finishes preparing: duration and tracks are only known now, so tracks
     * and metadata are refreshed after playback starts.
     */
    private fun onPlayerError() {
        if (!hudOpen) return
        hudView?.hideProgressBar()
        player?.start()
        updateNotification(true, false)
        refreshTrackInfos()
        updateMediaMetadata()
    }

    private fun refreshTrackInfos() {
        val trackInfos = player?.getTrackInfo()
        this.trackInfos = trackInfos
        trackInfos?.forEach { trackInfo ->
            if (trackInfo.isAudioTrack && trackInfo.isPlayback) {
                // Only the track currently playing counts; the language flag is true only for the
                // exact code "eng".
                hudView?.setLanguageIsEn("eng" == trackInfo.language)
            }
            if (trackInfo.isVideoTrack && trackInfo.isPlayback) {
                updateTrackForBitrate(trackInfo.bitrate)
            }
        }
    }

    /**
     * The first track with an exactly equal bitrate decides, and later matches are ignored. For
     * tracks [128000 audio, 2000000 video] and bitrate 2000000, the video track hides the
     * thumbnail if playback is active. An audio match shows the thumbnail and marks the first
     * frame as rendered, because audio has no frame. No match changes nothing.
     */
    private fun updateTrackForBitrate(bitrate: Int) {
        trackInfos?.forEach { trackInfo ->
            if (trackInfo.bitrate == bitrate) {
                if (trackInfo.isAudio) {
                    firstFrameRendered = true
                    hudView?.showThumbnail()
                } else if (isPlaybackActive()) {
                    hudView?.hideThumbnail()
                }
                return
            }
        }
    }

    private fun updatePlayState(isPlaying: Boolean) {
        updateNotification(isPlaying)
        hudView?.setIsPlaying(isPlaying, false)
    }

    private fun releasePlayer(keepPlayer: Boolean) {
        // No player means there is nothing to save or release.
        player ?: return
        try {
            // The saved position is -1 when there is no positive duration; errors here are ignored
            // so the release still goes on.
            hudContext?.save(if (hasMediaDuration()) currentPosition else -1)
        } catch (_: Throwable) {
        }
        // A true argument destroys the player. A false one tries to prepare it for a surface
        // change and destroys it only if that throws.
        var needDestroy = keepPlayer
        if (!needDestroy) {
            try {
                player?.onSurfaceChangePrepare()
            } catch (t: Throwable) {
                Log.warn("hud_channel", "[np] onSurfaceChangePrepare error: $t")
                needDestroy = true
            }
        }
        // The session is tied to the player it was built with, so it is released whether or not
        // the player survives.
        mediaSessionWrapper?.release()
        mediaSessionWrapper = null
        if (needDestroy) {
            PlayerUtils.release(player)
            player = null
        }
        // Runs after a possible destroy, so it only reaches a player that was kept alive.
        detachListeners()
        // Hands the surviving player, or null, back to the context; the next createPlayer reuses
        // it or builds a new one.
        hudContext?.player = player
    }

    private fun detachListeners() {
        player?.apply {
            setOnVideoSizeChangedListener(null)
            setOnPreparedListener(null)
            setOnBufferingUpdateListener(null)
            setOnInfoListener(null)
            setOnTitleChangedListener(null)
            setOnCompletionListener(null)
            removeListener(playStateListener)
        }
    }

    private fun createPlayer() {
        Log.info("hud_channel", "[np] createPlayer")
        firstFrameRendered = false
        // A player handed over in the context is reused only if it accepts a surface change;
        // otherwise it is released and cleared, and a new one is created.
        var playerLocal = hudContext?.player
        try {
            playerLocal?.onSurfaceChangePrepare()
        } catch (t: Throwable) {
            Log.warn("hud_channel", "[np] onSurfaceChangePrepare error: $t")
            playerLocal?.let { PlayerUtils.release(it) }
            hudContext?.player = null
            playerLocal = null
        }
        if (playerLocal == null) {
            player = MediaPlayerCreationHelper.createMediaPlayer()
            hudContext?.player = player
            // Only a new player gets the context's listeners; a reused one already carries them.
            hudContext?.extraListeners?.forEach { player?.addListener(it) }
        } else {
            player = playerLocal
            Log.info("hud_channel", "[np] reuse player ")
            refreshTrackInfos()
            hudView?.setIsPlaying(isPlaybackActive(), true)
            // A reused idle player will not render a new frame, so the first frame is marked as
            // done to end the open timeout, and the thumbnail covers the view.
            if (!isPlaybackActive()) {
                firstFrameRendered = true
                hudView?.showThumbnail()
            }
        }
        startPlayback()
    }

    private fun switchToContent(content: HudPlayableContent, source: StreamSource) {
        // The switch always runs on the UI thread. Stopping destroys the current player, then the
        // restored context takes the new stream, flags and extras before reopening. An extras
        // value of null becomes an empty Bundle.
        ThreadUtils.runOnUiThread(Runnable {
            val contextBackup = hudContext
            stopHud(true)
            hudContext = contextBackup
            hudContext?.apply {
                isVod = content.isVod
                extras = content.extras ?: Bundle()
                streamSource = source
            }
            openHudView()
        })
    }

    fun getUiMode() = hudContext?.uiMode

    val currentPosition: Int
        get() {
            return try {
                // -1 when there is no player or the player throws.
                player?.getCurrentPosition() ?: -1
            } catch (_: Throwable) {
                -1
            }
        }

    private fun getDisplayDuration(): Int {
        val duration = player?.getDuration() ?: 0
        // A player that reports no positive duration falls back to the context's value, then to 0.
        if (duration > 0) return duration
        return hudContext?.getDisplayDuration() ?: 0
    }

    fun getDurationMs(): Int {
        return try {
            // Returns 0 on failure, so hasMediaDuration is false for such streams as well as for
            // unknown durations.
            player?.getDuration() ?: 0
        } catch (_: Throwable) {
            0
        }
    }

    fun hasMediaDuration() = getDurationMs() > 0

    val streamUrl: String? get() = hudContext?.streamSource?.uri

    fun getMediaSessionToken(): MediaSessionCompat.Token? = mediaSessionWrapper?.mediaSession?.sessionToken

    fun setViewport(w: Int, h: Int) {
        // The viewport is passed on only while playback is active.
        player?.takeIf { isPlaybackActive() }?.setViewport(w, h)
    }

    fun prepareMedia(config: PlayerConfig?) {
        player?.let { player ->
            try {
                config?.applyTo(player)
                // A prepared player just resumes. Otherwise the source is set, async preparation
                // starts, and parameters are applied. Errors are printed and close the HUD.
                if (player.isPrepared()) {
                    player.resume()
                    refreshTrackInfos()
                } else {
                    hudContext?.apply {
                        player.setStreamSource(streamSource)
                        player.prepareAsync()
                        player.configure(PlayerParameters.primaryValue(), PlayerParameters.secondaryValue())
                    }
                }
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
                // Posted instead of called inline, so the HUD closes only after prepareMedia has
                // returned.
                ThreadUtils.post(Runnable { closeView() })
            }
        }
    }

    private fun updateMediaMetadata() {
        val context = hudContext ?: return
        // Track number and count default to 1 when the context leaves them null.
        mediaSessionWrapper?.updateMetadata(
            context.mediaId,
            context.name,
            context.description,
            thumbnail,
            getDisplayDuration().toLong(),
            context.artist,
            context.trackNumber ?: 1L,
            context.trackCount ?: 1L
        )
    }

    private fun setSessionExtras() {
        val extras = hudContext?.extras ?: return
        mediaSessionWrapper?.setExtras(extras)
    }

    private fun setSessionQueue() {
        val queue = hudContext?.mediaSessionQueue ?: return
        mediaSessionWrapper?.setQueue(queue)
    }

    private fun updateNotification(isPlaying: Boolean, forceUpdate : Boolean = false) {
        // Without a context there is nothing to show, unless the caller forces a notification to
        // keep the service in the foreground.
        if (hudContext == null && !forceUpdate) return
        val name = hudContext?.name ?: ""
        val description = hudContext?.description ?: ""
        showForegroundNotification(isPlaying, name, description, hudContext?.parentActivityIntent)
    }

    private fun showForegroundNotification(
        isPlaying: Boolean,
        name: String,
        description: String,
        parentIntent: Intent?
    ) {
        try {
            val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On API 26 and up the builder needs the channel created in openHudView.
                Notification.Builder(this, "hud_channel")
            } else {
                Notification.Builder(this)
            }
            builder.setContentTitle(name)
            builder.setSmallIcon(R.drawable.hud_notification_icon)
            thumbnail?.let { builder.setLargeIcon(it) }
            builder.setPriority(Notification.PRIORITY_MAX)
            builder.setSubText(description)
            if (parentIntent != null) {
                // Request code 0 with no flags, so a later call with an equal intent reuses the
                // existing PendingIntent.
                builder.setContentIntent(
                    PendingIntent.getActivity(this, 0, parentIntent, 0)
                )
            }
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                // Actions are added in a fixed order (play/pause first, close second);
                // MediaStyle's compact view below points at indexes 0 and 1.
                addNotificationActions(builder, isPlaying)
            }
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                builder.setVisibility(Notification.VISIBILITY_PUBLIC)
                val style: Notification.MediaStyle =
                    Notification.MediaStyle().setShowActionsInCompactView(0, 1)
                // Links the media-style notification to the session when one exists.
                mediaSessionWrapper?.apply { setMediaStyle(style) }
                builder.setStyle(style)
            }
            Log.debug("HudPlayerService", "startForeground")
            // Called on every update with the same id, so each call replaces the one notification
            // and keeps the service in the foreground.
            startForeground(HUD_NOTIFICATION_ID, builder.build())
        } catch (throwable: Throwable) {
            Log.error("hud_channel", throwable)
        }
    }

    private fun stopForegroundService() {
        try {
            Logger.debug(this, "stopForeground")
            stopForeground(true)
        } catch (_: Throwable) {
        }
    }

    fun addNotificationActions(builder: Notification.Builder, isPlaying: Boolean) {
        // Both PendingIntents use request code 0. They stay distinct because their intents differ
        // in action, and each is delivered back to onStartCommand.
        val playPauseIntent =
            PendingIntent.getService(this, 0, Intent(this, HudPlayerService::class.java).setAction(ACTION_PAUSE), 0)
        // The button shows the action that a tap will perform: pause while playing, play
        // otherwise.
        val action = if (isPlaying)
            Notification.Action(
                android.R.drawable.ic_media_pause,
                getString(R.string.cast_pause),
                playPauseIntent
            )
        else
            Notification.Action(
                android.R.drawable.ic_media_play,
                getString(R.string.cast_play),
                playPauseIntent
            )
        builder.addAction(action)

        val closeIntent = PendingIntent.getService(
            this,
            0,
            Intent(this, HudPlayerService::class.java).setAction(ACTION_CLOSE),
            0
        )
        builder.addAction(
            Notification.Action(
                android.R.drawable.ic_delete,
                getString(R.string.close),
                closeIntent
            )
        )
    }

    private fun attachListeners() {
        player?.run {
            setOnVideoSizeChangedListener(videoSizeListener)
            setOnPreparedListener(completionListener)
            setOnBufferingUpdateListener(bufferListener)
            setOnInfoListener(errorListener)
            setOnTitleChangedListener(titleListener)
            setOnCompletionListener(completedListener)
            // The play-state listener is added rather than set, so detachListeners must remove it
            // by the same instance.
            addListener(playStateListener)
        }
    }

    /**
     * Everything up to the context reset runs only for an open HUD, so a repeated close only
     * clears the view.
     */
    private fun closeHud(openParentActivity: Boolean, keepPlayer: Boolean, stopForeground: Boolean) {
        if (hudOpen) {
            Log.info("hud_channel", "[np] close HUD view")
            hudOpen = false
            keyboardSubscription?.unsubscribe()
            // The viewport is shrunk to zero before the player is released or handed back.
            player?.takeIf { _ -> isPlaybackActive() }?.setViewport(0, 0)
            // A player type below 2 forces the destroy path even when the caller wants to keep the
            // player.
            val isLessThanOreo = PlayerUtils.getPlayerType() < 2
            releasePlayer(keepPlayer || isLessThanOreo)
            // Listeners get the context before it is set to null at the end of this block.
            hudListener?.onCloseHud(hudContext)
            hudView?.visibility = View.INVISIBLE
            // Duration in whole seconds; for example 95000 ms becomes 95.
            Analytics.sendTiming(
                "Playback",
                (System.currentTimeMillis() - startTimeMillis) / 1000,
                "HUD",
                ""
            )
            if (stopForeground) stopForegroundService()
            hudContext?.let { context ->
                context.parentActivityIntent?.takeIf { openParentActivity }?.let { intent ->
                    try {
                        // Starting an activity from the application context needs a new task;
                        // failures are ignored so the close still finishes.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        ApplicationBase.getInstance().startActivity(intent)
                    } catch (t: Throwable) {
                    }
                }
            }
            hudContext = null
        }
        hudView?.clear()
        hudView = null
    }

    inner class HUDBinder : Binder() {
        /**
         * Gives bound clients the service instance itself; this works only for binding within the
         * same process.
         */
        val service: HudPlayerService get() = this@HudPlayerService
    }

    interface OnHUDListener {
        /**
         * Optional callback, a no-op by default; implementers must provide only onCloseHud.
         */
        fun onHudOpened() {}
        fun onCloseHud(hudContext: HudContext?)
    }

    companion object {
        private const val HUD_NOTIFICATION_ID = 18378
        /**
         * Used by isOpenTimeoutActive: opened 3000 ms ago with no frame means true, and 6000 ms
         * means false.
         */
        private const val OPEN_TIMEOUT_MS = 5000L
        /**
         * Matched in onStartCommand against the actions of the notification intents built in
         * addNotificationActions.
         */
        private const val ACTION_PAUSE = "action_pause"
        private const val ACTION_CLOSE = "action_close"
    }
}
