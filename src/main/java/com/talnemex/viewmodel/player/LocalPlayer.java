/*
 * Runs on-device playback for the player screen. It builds a media player for the current
 * content's stream, or takes back one handed over by the HUD, and attaches analytics, heartbeat,
 * download and watch listeners to it. It also reacts to player errors and info codes by reloading
 * the stream or releasing the player. The base class drives the lifecycle, and this class hooks
 * player creation, preparation, play and release. Pause, resume and saved state carry the intent
 * to keep playing or to show the HUD across interruptions. mNeedRestartStream links a stream
 * reload to the next play call, so the existing player receives the new source instead of being
 * released.
 */
package com.talnemex.viewmodel.player;

import android.app.Activity;
import android.content.Intent;
import android.databinding.Bindable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;

import com.norvolin.tv.vote.PlayerWatchListener;
import com.talnemex.analytics.AnalyticsManager;
import com.talnemex.app.Page;
import com.talnemex.app.TvApplication;
import com.talnemex.connectivity.ConnectionManager;
import com.talnemex.connectivity.ConnectionStatus;
import com.talnemex.heartbeat.HeartbeatService;
import com.talnemex.utils.PreferenceUtil;
import com.talnemex.libcommonutils.ThreadUtils;
import com.talnemex.libhud.HudContext;
import com.talnemex.libhud.HudPlayer;
import com.talnemex.libmediaplayercommon.MediaPlayerCreationHelper;
import com.talnemex.tv.player.IMediaPlayer;
import com.talnemex.tv.player.IMediaPlayerSettings;
import com.talnemex.libmediaplayercommon.base.player.IviStreamSource;
import com.talnemex.tv.player.PlayerQOS;
import com.talnemex.tv.player.TalneMexMediaPlayer;
import com.talnemex.libmediaplayercommon.base.player.StreamSource;
import com.talnemex.libmediaplayercommon.base.player.utils.PlayerPreferencesHelper;
import com.talnemex.tv.player.PlayerUtils;
import com.talnemex.tv.states.IMediaPlayerEventsListener;
import com.talnemex.smartphone.BR;
import com.talnemex.smartphone.R;
import com.talnemex.smartphone.features.downloads.DownloadsManager;
import com.talnemex.utils.LogTv;
import com.talnemex.utils.PlayerAnalyticsCreator;
import com.talnemex.utils.SuppressErrorSubscriber;
import com.talnemex.v3.entities.stream.StreamLoader;
import com.talnemex.v3.items.PlayableContent;
import com.talnemex.v3.items.StreamItem;
import com.talnemex.viewmodel.ContextDependentViewModel;
import com.talnemex.viewmodel.ViewModelContextDeprecated;
import com.talnemex.widgets.ImageEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action1;

public final class LocalPlayer extends BaseLocalPlayer implements SleepTimer.Callback, ContextDependentViewModel.StateSavable, PlayerQOS.IMediaPlayerQOSListener {
    /**
     * onError treats this code like -1004 and -2003: while the retry limit is not reached, it
     * triggers a stream reload.
     */
    private static final int PLAYER_ERROR_HTTP_401 = -3401;

    /**
     * Set on pause when playback is active, and also by showHUD. onResume clears it and calls
     * play(). It is the only field saved in the bundle, under "force_start".
     */
    private boolean mPlayWhenResume;
    /**
     * Set when showHUD is called while the screen is not resumed, so the next onResume shows the
     * HUD instead of starting playback.
     */
    private boolean mHudWhenResume;
    /**
     * Set by callers. isHudAvailable also needs an existing player whose type is not 10.
     */
    private boolean mHudAvailable = true;
    private final SleepTimer mSleepTimer;
    /**
     * Set by info code -1400 before a stream reload. While it is true, releaseInternal does
     * nothing, and playInternal hands the reloaded source to the current player through
     * checkPlayerRestart.
     */
    private boolean mNeedRestartStream;
    /**
     * Captured in onPlayerCreated, so getContentId reports the content the current player was
     * built for.
     */
    private String mPlayingContentId;
    /**
     * A new instance is made for each created player. It receives QoS samples, Wi-Fi status and
     * the stop-by-user event.
     */
    private PlayerWatchListener mPlayerWatchListener;
    /**
     * Last reported buffer length in milliseconds, taken from QoS or info -1107. Seeking resets it
     * to 0.
     */
    private int mBufferingTimeMsec;
    private Subscription mNetworkStateSubscription;
    private OverlayPermissionCallback mOverlayPermissionCallback;

    /**
     * The scale controller and the sleep timer share the controller's overlay. The no-argument
     * Handler binds to the calling thread's Looper, so construction needs a thread that has one.
     */
    LocalPlayer(@NonNull ViewModelContextDeprecated context, PlayerController playerController) {
        super(context, playerController, new ScaleController(playerController.getOverlay()));
        mSleepTimer = new SleepTimer(context, this, mPlayerController.getOverlay(), new Handler());
    }

    @Override
    public void saveInstanceState(@NonNull final Bundle outState) {
        // Only the resume-play flag survives recreation. The HUD flag and the restart flag are not
        // saved.
        outState.putBoolean("force_start", mPlayWhenResume);
    }

    @Override
    public void restoreInstanceState(@NonNull final Bundle state) {
        mPlayWhenResume = state.getBoolean("force_start");
    }

    /**
     * Requests any permissions HudPlayer needs, then shows the HUD with minimizing enabled,
     * whatever Boolean comes back. Errors go to the SuppressErrorSubscriber instead of the call.
     */
    private void requestHudPermissionsIfNeeded() {
        final FragmentActivity activity = getContext().getActivity();
        HudPlayer.INSTANCE.requestHudPermissionsIfNeeded(activity)
                .subscribe(new SuppressErrorSubscriber<Boolean>() {
                    @Override
                    public void call(final Boolean requestResult) {
                        showHUD(true);
                    }
                });
    }

    public void onPause() {
        // A flag that is already set, from restored state or from showHUD, is kept. Otherwise the
        // flag records whether the player was playing or preparing at pause time.
        if (!mPlayWhenResume) {
            mPlayWhenResume = getState().isPlaying() || getState().isPreparing();
        }

        final boolean isAudioPlaying = mPlayerController.getPlaybackSettings().getPresenter().isAudioPlaying();
        // Playback moves to the HUD when the player is playing and background playing is on in
        // preferences. It also moves when the settings presenter reports audio playing, whatever
        // the preference. Passing false keeps the app from being minimized.
        if ((getPlayer() != null && getState().isPlaying()
                && PreferenceUtil.getBool("background_playing", false))
                || isAudioPlaying) {
            showHUD(false);
        }

        super.onPause();
    }

    public void onResume() {
        super.onResume();

        // A pending HUD request takes priority over automatic play. In that branch the resume-play
        // flag is left set.
        if (mHudWhenResume) {
            showHUD(true);
        } else if (mPlayWhenResume) {
            mPlayWhenResume = false;
            play();
        }
    }

    @Override
    public int getBufferingTime() {
        // Reports 0 when no player exists, so a value left over from a released player is hidden.
        return getPlayer() == null ? 0 : mBufferingTimeMsec;
    }

    @Override
    public String getContentId() {
        return mPlayingContentId;
    }


    /**
     * Drops the previous watch listener and stops its Wi-Fi subscription, so the old listener gets
     * no further connection updates.
     */
    private void cleanPlayerWatchListener() {
        if (mPlayerWatchListener != null) {
            mPlayerWatchListener = null;
        }

        if (mNetworkStateSubscription != null) {
            mNetworkStateSubscription.unsubscribe();
            mNetworkStateSubscription = null;
        }
    }

    @Override
    public void onNotify(final PlayerQOS qos) {
        // QoS callback: stores the buffer length, then forwards the sample to the watch listener
        // if one exists.
        mBufferingTimeMsec = qos.mBufferLengthMsec;
        if (mPlayerWatchListener != null) {
            mPlayerWatchListener.handleQos(qos);
        }
    }

    @Override
    protected void onPlayerPreparedInternal() {
        // Registers for QoS and sends the player's track list to the settings presenter before the
        // base class handles preparation. Info code -1110 also comes through here.
        getPlayer().setOnQOSListener(this);
        mPlayerController.getPlaybackSettings().getPresenter()
                .setPlayerTracks(Arrays.asList(getPlayer().getTracks()));
        super.onPlayerPreparedInternal();
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        LogTv.d(this, "onError ", what, extra, PLAYER_ERROR_HTTP_401, mPlayerController.getContent().isTooMuchPlayContentTimes());

        boolean needToFinishPlayerActivity = false;
        // Codes -1004, -2003 and PLAYER_ERROR_HTTP_401 clear the cache and load a fresh stream,
        // unless the content already reports too many play attempts. Any other code, or reaching
        // that limit, releases the player and resets the attempt counter. For example, -2003 under
        // the limit reloads silently, while -1004 reloads and also shows the message.
        if (!mPlayerController.getContent().isTooMuchPlayContentTimes()
                && (what == -1004
                || what == -2003
                || what == PLAYER_ERROR_HTTP_401)) {
            if (what == -1004) {
                needToFinishPlayerActivity = true;
            }

            // Clears the loader cache so that loadStream fetches a new stream instead of returning
            // the cached one.
            StreamLoader.Companion.clearCache();

            mPlayerController.getContent().loadStream(isRemote());
        } else {
            needToFinishPlayerActivity = true;
            release();
            mPlayerController.getContent().resetTryToPlayContentTimes();
        }

        // This flag only shows the DRM-offline message on the overlay for 2000 ms.
        if (needToFinishPlayerActivity) {
            mPlayerController.getOverlay().setMessage(getString(R.string.spbtvmp_drm_offline_error), 2000L);
        }

        // Every error code is reported as handled.
        return true;
    }

    @Override
    protected void onReleaseCompleted() {
        // Clears the presenter's track list before the base release finishes, so the settings UI
        // stops listing tracks of the released player.
        mPlayerController.getPlaybackSettings().getPresenter().cleanTracks();
        super.onReleaseCompleted();
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        mPlayerController.onSeekComplete();
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        // -1110 counts as prepared and resets the attempt counter, so later errors can reload
        // again. -1101 refreshes the tracks and -1105 passes extra to the buffering indicator.
        // -1400 marks a restart and reloads the stream, and -1107 stores extra as the buffer
        // length. -1202 refreshes the timeline and the controls. Every code then reaches the base
        // handler.
        if (-1110 == what) {
            onPlayerPreparedInternal();
            mPlayerController.getContent().resetTryToPlayContentTimes();
        } else if (-1101 == what) {
            if (getPlayer() != null) {
                mPlayerController.getPlaybackSettings().getPresenter().setPlayerTracks(Arrays.asList(getPlayer().getTracks()));
            }
        } else if (what == -1105) {
            mPlayerController.getPlaybackSettings().getPresenter().updateBuffering(extra);
        } else if (what == -1400) {
            mNeedRestartStream = true;
            StreamLoader.Companion.clearCache();
            mPlayerController.getContent().loadStream(isRemote());
        } else if (-1107 == what) {
            mBufferingTimeMsec = extra;
        } else if (-1202 == what) {
            mPlayerController.getVideoTimeline().update();
            mPlayerController.getControls().notifyChange();
        }

        return super.onInfo(mp, what, extra);
    }

    @Override
    protected boolean isReadyToCreatePlayer() {
        // Player creation also waits until the content has a loaded stream.
        return super.isReadyToCreatePlayer() && mPlayerController.getContent().hasStream();
    }

    @Override
    protected TalneMexMediaPlayer createPlayerInstance() {
        TalneMexMediaPlayer player = null;
        try {
            // A player captured back from the HUD is returned unchanged. Only a newly created
            // player gets listeners, the play analytics event, the timed-text listener and a data
            // source.
            player = HudPlayer.INSTANCE.captureHudPlayer();
            if (player == null) {
                LogTv.d(this, "create new player");
                player = MediaPlayerCreationHelper.createMediaPlayer();
                PlayerUtils.onSpbPlayerCreated(player);
                final StreamItem stream = mPlayerController.getContent().getStream();
                final PlayableContent playableContent = mPlayerController.getContent().getPlayableContent();

                final List<IMediaPlayerEventsListener> listeners = createAnalytics(stream, playableContent);
                if (listeners != null && !listeners.isEmpty()) {
                    for (IMediaPlayerEventsListener listener : listeners) {
                        player.addMediaPlayerEventsListener(listener);
                    }
                }

                // The play event is sent once per newly created player, not when a HUD player is
                // reused.
                AnalyticsManager.INSTANCE.eventPlay(playableContent);

                final IMediaPlayerEventsListener heartbeatService = createHeartbeatService(stream);
                if (heartbeatService != null) {
                    player.addMediaPlayerEventsListener(heartbeatService);
                }

                final IMediaPlayerEventsListener downloadsHeartbeat = createDownloadsHeartbeatService(playableContent.getId());
                if (downloadsHeartbeat != null) {
                    player.addMediaPlayerEventsListener(downloadsHeartbeat);
                }

                player.setOnTimedTextListener(mPlayerController.getPlaybackSettings().getPresenter());
                // The source starts at getStartPlaybackPosition and uses the default audio
                // language from preferences.
                StreamSource streamSource = mPlayerController.getContent()
                        .getSourceData(getStartPlaybackPosition(),
                                PlayerPreferencesHelper.getAudioTrackDefaultLanguage(), mPlayerController.getContent().getId());
                // Ivi sources receive the player holder's activity and the holder itself before
                // the source is set.
                if (streamSource instanceof IviStreamSource) {
                    ((IviStreamSource) streamSource).setActivityAndLayout(mPlayerHolder.getActivity(), mPlayerHolder);
                }
                player.setDataSource(streamSource);
            } else {
                LogTv.d(this, "use player from hud");
            }
            return player;
        } catch (final Throwable e) {
            // any creation failure leaves no player
            LogTv.e(this, e);
            // A partly configured player is released, so nothing survives a failed creation.
            if (player != null) {
                player.release();
            }
            return null;
        }
    }

    private List<IMediaPlayerEventsListener> createAnalytics(@NonNull StreamItem stream, PlayableContent playableContent) {
        // Returns null when there is no playable content. Callers check for both null and an empty
        // list.
        if (playableContent == null) return null;
        return PlayerAnalyticsCreator.createPlayerEventsListener(stream);
    }

    private IMediaPlayerEventsListener createDownloadsHeartbeatService(@NonNull final String contentId) {
        // A downloads listener is created only while the downloads feature is enabled.
        return DownloadsManager.INSTANCE.getFeatureEnabled()
                ? DownloadsManager.INSTANCE.createPlayerEventsListener(contentId)
                : null;
    }

    private IMediaPlayerEventsListener createHeartbeatService(@NonNull final StreamItem stream) {
        // A listener exists only when the stream has heartbeat settings, and createIfValid may
        // still return null. Callers check for null.
        return stream.getHeartbeat() != null
                ? HeartbeatService.Companion.createIfValid(stream.getHeartbeat().getUrl(), Long.valueOf(stream.getHeartbeat().getIntervalMs()))
                : null;
    }

    @Override
    public boolean seekTo(final int timeSec) {
        final TalneMexMediaPlayer player = getPlayer();
        // Seeking is ignored while the screen is locked, but true is returned either way. After a
        // seek the buffer length reads 0 until the next QoS or -1107 report, and the controls are
        // scheduled to hide.
        if (player != null && !mPlayerController.getScreenLocker().isLocked()) {
            mBufferingTimeMsec = 0;
            player.seekToAsync(timeSec);
            mPlayerController.getControls().postHide();
        }
        return true;
    }

    @Override
    public void releaseByUser() {
        // The watch listener learns of the user stop before the base class releases the player.
        if (mPlayerWatchListener != null) {
            mPlayerWatchListener.handleStoppedByUser();
        }
        super.releaseByUser();
    }

    @Override
    protected void releaseInternal() {
        // While a restart is pending, release is skipped so that checkPlayerRestart can give the
        // reloaded source to the same player.
        if (mNeedRestartStream) {
            return;
        }
        super.releaseInternal();
    }

    @Override
    protected void onPlayerStarted() {
        // Replaces the base behaviour: a started player shows the playback controls.
        mPlayerController.getControls().showPlayback();
    }

    @Override
    protected void onPlayerCreated(final TalneMexMediaPlayer player) {
        // The content id is captured before the base handling. After that, a fresh watch listener
        // and connection subscription replace the previous pair, and stable Wi-Fi is reported only
        // for CONNECTED_WIFI.
        mPlayingContentId = mPlayerController.getContent().getId();
        super.onPlayerCreated(player);
        player.setOnQOSListener(this);
        cleanPlayerWatchListener();

        mPlayerWatchListener = new PlayerWatchListener();
        mNetworkStateSubscription = ConnectionManager.observeConnection().subscribe(new Action1<ConnectionStatus>() {
            @Override
            public void call(final ConnectionStatus connectionStatus) {
                mPlayerWatchListener.setStableWifiConnectionUsed(connectionStatus == ConnectionStatus.CONNECTED_WIFI);
            }
        });
        player.addMediaPlayerEventsListener(mPlayerWatchListener);
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {
        // The scale controller receives both the video size and the view size
        // (onPlayerSizeChanged) and fits one to the other.
        getScaleController().setVideoSize(width, height);
    }

    @Override
    protected void onPlayerSizeChanged(int width, int height) {
        getScaleController().setPlayerSize(width, height);
    }

    private void checkPlayerRestart() {
        final TalneMexMediaPlayer player = getPlayer();
        if (mNeedRestartStream && player != null) {
            // The flag is cleared before setDataSource, so a failing source is logged once and not
            // retried on every play.
            mNeedRestartStream = false;
            try {
                StreamSource streamSource = mPlayerController.getContent()
                        .getSourceData(getStartPlaybackPosition(), PlayerPreferencesHelper.getAudioTrackDefaultLanguage(), mPlayerController.getContent().getId());
                player.setDataSource(streamSource);
            } catch (final Throwable throwable) {
                LogTv.e(this, throwable);
            }
        }
    }

    public boolean isHudAvailable() {
        return mHudAvailable && (getPlayer() != null && getPlayer().getPlayerType() != 10);
    }

    public void setHudAvailable(final boolean isHudAvailable) {
        mHudAvailable = isHudAvailable;
    }

    public void selectPlayerBandwith(final int bandwidth) {
        // The bandwidth is saved and applied only while the player is playing. Otherwise the
        // request is dropped without being saved.
        if (getPlayer() != null && getPlayer().isPlaying()) {
            PlayerPreferencesHelper.setBandwidthValue(bandwidth);
            getPlayer().selectBandwidth(bandwidth, PlayerPreferencesHelper.getBandwidthLimit());
        }
    }

    @Override
    protected void playInternal() {
        // With a restart pending while playing or paused, play swaps the source instead. In any
        // other state base play runs, and the flag stays set.
        if (mNeedRestartStream && (getState().isPlaying() || getState().isPaused())) {
            checkPlayerRestart();
            return;
        }
        super.playInternal();
    }

    public SleepTimer getSleepTimer() {
        return mSleepTimer;
    }

    @Override
    public void hideSleepTimer() {
        // SleepTimer callback: the controls hide the sleep timer only while the player is playing.
        if (getPlayer() != null && getPlayer().isPlaying()) {
            mPlayerController.getControls().setSleepTimerVisible(false);
        }
    }

    public void selectAudioStreamLanguage(final String language) {
        selectAudioStreamLanguage(language, null);
    }

    public void selectAudioStreamLanguage(final String language, final String channels) {
        if (getPlayer() != null && getPlayer().isPlaying()) {
            // A null or empty channels value selects by language alone. Either form is ignored
            // unless the player is playing.
            if (TextUtils.isEmpty(channels)) {
                getPlayer().selectLanguage(language);
            } else {
                getPlayer().selectLanguage(language, channels);
            }
        }
    }

    @Override
    protected void onSurfaceCreated() {
        // When a new surface appears and the state is not idle, playback resumes through the
        // controller.
        if (!mPlayerState.isIdle()) {
            mPlayerController.play();
        }
    }

    private void showHUD(final boolean needChageAppOnHideHudService) {
        // Called while not resumed, it only records the request for onResume. Without a stream it
        // does nothing.
        if (!isResumed()) {
            mHudWhenResume = true;
            return;
        }

        mHudWhenResume = false;

        final PlayerContentWrapper content = mPlayerController.getContent();
        if (!content.hasStream()) {
            return;
        }
        LogTv.d(this, "showHUD");
        try {
            final boolean isAudioStream = PlayerUtils.isAudioSelected(getPlayer().getTracks());

            final VideoTimeline timeline = mPlayerController.getVideoTimeline();
            timeline.update();
            // The content logo is preferred over the preview image. If neither exists, the icon
            // URL is null.
            final ImageEntity image = content.getLogo() == null ?
                    content.getPlayableContent().getPreview() : content.getLogo();
            final String iconUrl = image == null ? null : image.getImageUrl();
            final Activity context = getContext().getActivity();
            final Intent intent = new Intent();
            // The return intent targets this activity's component with the resume-playback action.
            // Setting the resume-play flag makes play() run when the screen comes back.
            intent.setAction(Page.RESUME_PLAYBACK);
            intent.setComponent(context.getIntent().getComponent());
            mPlayWhenResume = true;

            final StreamItem stream = content.getStream();
            // The listener set matches the one createPlayerInstance attaches, so the HUD reports
            // the same analytics and heartbeats.
            final List<IMediaPlayerEventsListener> listeners = new ArrayList<>();
            final List<IMediaPlayerEventsListener> analyticsListeners = createAnalytics(stream, content.getPlayableContent());
            final IMediaPlayerEventsListener heartbeatService = createHeartbeatService(stream);
            final IMediaPlayerEventsListener downloadsHeartbeatService = createDownloadsHeartbeatService(content.getId());
            if (analyticsListeners != null && !analyticsListeners.isEmpty())
                listeners.addAll(analyticsListeners);
            if (heartbeatService != null)
                listeners.add(heartbeatService);
            if (downloadsHeartbeatService != null)
                listeners.add(downloadsHeartbeatService);

            // The HUD source starts at the timeline's current position. unbindPlayer hands the
            // live player to the HUD, and createPlayerInstance can capture it back later.
            // Audio-only streams use the hidden UI mode.
            StreamSource source = content.getSourceData(timeline.getCurrentPosition(),
                    PlayerPreferencesHelper.getAudioTrackDefaultLanguage(), content.getId());
            HudPlayer.INSTANCE
                    .showHUD(new HudContext(source)
                            .setReturnIntent(intent)
                            .setPlayer(unbindPlayer())
                            .setVodDuration(timeline.getDuration())
                            .setImageUri(iconUrl)
                            .setTitle(content.getPlayableContent().getTitle())
                            .setSubtitle(content.getPlayableContent().getSubtitle())
                            .setEventsListeners(listeners)
                            .needMinimizeApplicationOnHudStart(needChageAppOnHideHudService)
                            .setUiMode(isAudioStream ? HudContext.HudUiMode.Hide : HudContext.HudUiMode.Default));
        } catch (Throwable e) {
            // Failures are only logged. The resume-play flag may already have been set by then.
            LogTv.e(this, e);
        }
    }

    public boolean getHasAudioProcessing() {
        boolean hasAudioProcessing = false;
        final IMediaPlayerSettings player = getPlayer();
        if (player != null) {
            final IMediaPlayerSettings.Info info = player.getAudioPostprocessInfo();
            // this content always reports audio processing when info is available
            final boolean isAlwaysProcessedContent = TextUtils.equals(mPlayingContentId, "47dcb897-d388-47cb-867c-19b82a5dbfd7");

            // True only when the player supplies postprocess info and either reports
            // postprocessing or is playing the fixed content id. No player or no info gives false.
            hasAudioProcessing = info != null && (info.mHasPostprocess || isAlwaysProcessedContent);
        }

        return hasAudioProcessing;
    }

    @Bindable
    public boolean getIsAudioProcessing() {
        final TalneMexMediaPlayer player = getPlayer();
        // False when there is no player or it is not playing. Otherwise the value comes from the
        // info's enable flag.
        if (player == null || !player.isPlaying()) return false;

        final IMediaPlayerSettings.Info info = player.getAudioPostprocessInfo();

        return info == null ? false : info.mEnablePostprocess;
    }

    public void setAudioProcessing() {
        final TalneMexMediaPlayer player = getPlayer();
        if (player == null || !player.isPlaying()) return;

        // Toggles postprocessing. The callback rereads the info and shows the postprocessor name
        // followed by a headphones hint when there is no output, or else the enabled or disabled
        // state. It also refreshes the isAudioProcessing binding.
        player.changeAudioPostprocess(new Runnable() {
            @Override
            public void run() {
                final IMediaPlayerSettings player = getPlayer();
                if (player == null) return;
                final IMediaPlayerSettings.Info info = player.getAudioPostprocessInfo();
                if (info != null) {
                    String message = info.mName + " ";
                    if (!info.mHasOutput)
                        message += getString(R.string.need_headphones);
                    else
                        message += info.mEnablePostprocess ? getString(R.string.enabled) :
                                TvApplication.getInstance()
                                        .getString(R.string.disabled);
                    notifyPropertyChanged(BR.isAudioProcessing);
                    mPlayerController.getOverlay().setMessage(message);
                }
            }
        });
    }

    /**
     * Implemented by the host to open the system overlay-permission request.
     */
    public interface OverlayPermissionCallback {
        void requestOverlayPermission();
    }

    public void setOverlayPermissionCallback(OverlayPermissionCallback callback) {
        mOverlayPermissionCallback = callback;
    }

    public void onOverlayPermissionGranted() {
        // Waits 1000 ms on the UI thread after the grant before requesting HUD permissions.
        ThreadUtils.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestHudPermissionsIfNeeded();
            }
        }, TimeUnit.MILLISECONDS, 1000L);
    }

    public void showHudAfterPermission() {
        final FragmentActivity activity = getContext().getActivity();
        // On API 23 and above, when overlay permission is missing and a callback is set, the
        // callback asks for it. Otherwise, including when no callback is set, the HUD permission
        // request and then the HUD follow directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity)
                && mOverlayPermissionCallback != null) {
            mOverlayPermissionCallback.requestOverlayPermission();
        } else {
            requestHudPermissionsIfNeeded();
        }
    }
}
