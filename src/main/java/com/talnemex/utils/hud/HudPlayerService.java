/*
 * Runs a floating video player in an overlay window above other apps, driven by a HudState that
 * must be set through setHudState before show() is called. show() builds or reuses the overlay
 * view, binds a player (either the one handed over in the state or a newly created one), listens
 * for phone calls and enters foreground mode. When the surface exists, the player is attached to
 * it and either prepared from the stored url and position or simply reattached. Player callbacks
 * switch the loading spinner, poster and subtitles, and taps toggle the controls. Closing saves
 * the position into the state, releases or detaches the player and reports progress to the
 * ProgressListener.
 */
package com.talnemex.utils.hud;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.talnemex.app.Analytics;
import com.talnemex.baselib.R;
import com.talnemex.baselib.app.AppInstance;
import com.talnemex.baselib.log.ErrorLogger;
import com.talnemex.tv.player.IMediaPlayer;
import com.talnemex.tv.player.MediaPlayerWrapper;
import com.talnemex.tv.player.PlayerPlugin;
import com.talnemex.tv.player.PlayerSurface;
import com.talnemex.tv.player.PlayerTrackInfo;
import com.talnemex.utils.AppUtils;
import com.talnemex.utils.PermissionUtils;
import com.talnemex.utils.SharedPrefs;
import com.talnemex.utils.ViewUtils;
import com.talnemex.widgets.AutoFitTextView;
import com.talnemex.widgets.BaseImageView;

/**
 * Service showing a floating video player on top of other windows.
 */
public class HudPlayerService extends HudService implements PlayerPlugin.ExtrasProvider,
        IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnTimedTextListener,
        IMediaPlayer.OnVideoSizeChangedListener {
    /**
     * Called from closeView each time a shown overlay closes; position is -1 when the state has no
     * duration or the player could not report its position.
     */
    public interface ProgressListener {
        public void onProgressSaved(String title, int position, int duration);
    }

    /**
     * Carries one playback session into the service: the intent that reopens the full-screen
     * player, an optional player that is already running, the url, title, duration, start
     * position, poster url and plugin extras. closeView writes the last position back into it, and
     * closeHud sets player to null.
     */
    public static class HudState {
        public Intent intent = null;
        public MediaPlayerWrapper player = null;
        public String url = null;
        public int position = 0;
        public int duration = 0;
        public String title = null;
        public String posterUrl = null;
        public Bundle extras = null;

        /**
         * Duration comes before position in the argument list, while the fields are declared the
         * other way round, so callers must keep that order.
         */
        public HudState(Intent intent, MediaPlayerWrapper player, String url, String title, int duration, int position, String posterUrl, Bundle extras) {
            this.intent = intent;
            this.player = player;
            this.url = url;
            this.duration = duration;
            this.position = position;
            this.title = title;
            this.posterUrl = posterUrl;
            this.extras = extras;
        }
    }

    /**
     * The player bound to the overlay. If it is hudState.player, closing only detaches it;
     * otherwise closing releases it. It is null while no overlay is open.
     */
    private MediaPlayerWrapper player = null;
    /**
     * Set by onInfo whenever the view is shown; once it is true, onBufferingUpdate no longer shows
     * or hides the spinner.
     */
    private boolean playerError = false;
    /**
     * Cached result of player.getTrackInfo(), read by the screen-off receiver and by selectTrack
     * to find the track with a given id.
     */
    private PlayerTrackInfo[] trackInfos = null;
    private Handler handler = null;
    private boolean hudVisible = false;
    /**
     * Set in show(); closeView sends the whole seconds elapsed since then as the playback timing.
     */
    private long startTimeMillis;

    private HudState hudState;

    private ProgressListener listener = null;

    private TelephonyManager telephonyManager;
    private SurfaceView surfaceView;

    /**
     * Posted by updatePlayerSize with a one-second delay, and any earlier post is removed first,
     * so a burst of size changes ends in a single setDisplaySize with the final window size.
     */
    private Runnable updateSizeTask = new Runnable() {
        @Override
        public void run() {
            if (player != null)
                player.setDisplaySize(layoutParams.width, layoutParams.height);
        }
    };

    /**
     * Closes the overlay when the screen turns off, unless the track id saved in prefs matches a
     * cached track that is audio-only. For example, a saved id of 3 that names an audio-only track
     * keeps playback going, while an id of 0 always closes. A positive id that matches no cached
     * track also leaves the overlay open.
     */
    public BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int trackId = SharedPrefs.getSelectedTrackId();
            if (trackId > 0 && trackInfos != null) {
                for (PlayerTrackInfo info: trackInfos) {
                    if (info.getId() == trackId) {
                        if (!info.isAudioOnly()) //keep playing audio-only tracks with the screen off
                            closeHud();
                        break;
                    }
                }
            } else {
                closeHud();
            }
        }
    };

    /**
     * Hands out the base class's binder, so a client can call setHudState and setListener before
     * show().
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * The phone-state listener depends on telephonyManager, so call handling is active only when
     * READ_PHONE_STATE was granted at creation. The screen-off receiver stays registered until
     * onDestroy.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        hudVisible = false;
        handler = new Handler();

        if (PermissionUtils.hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
         }

        final IntentFilter theFilter = new IntentFilter();
        /** System Defined Broadcast */
        theFilter.addAction(Intent.ACTION_SCREEN_OFF);

        registerReceiver(screenOffReceiver, theFilter);
    }

    /**
     * The listener is cleared before super.onDestroy, so any close that happens during teardown
     * reports no progress.
     */
    @Override
    public void onDestroy() {
        listener = null;
        unregisterReceiver(screenOffReceiver);
        super.onDestroy();
    }

    /**
     * Without overlay permission on Android M and later, the handed-over player is released and
     * nothing is shown. The overlay view is created only once and is reused by later shows.
     */
    @SuppressLint("NewApi")
    @Override
    public void show() {
        super.show();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            releasePlayer(hudState.player);
            return;
        }

        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        if (hudView == null) {
            hudView = new HudOverlayView(this);
            windowManager.addView(hudView, layoutParams);
        }

        // The view is reused, so the loading, poster and subtitle state left from an earlier
        // session is reset here before the new player is bound.
        hudView.setVisibility(hasIntent() ? View.VISIBLE : View.INVISIBLE);
        ((HudOverlayView) hudView).hideLoading();
        ((HudOverlayView) hudView).hidePoster();
        ((HudOverlayView) hudView).setSubtitle(null);
        hudVisible = true;

        // Must run after hudView exists, because setupPlayer casts it and calls restoreSurface on
        // it.
        setupPlayer();

        startTimeMillis = System.currentTimeMillis();

        try {
            // Foreground mode uses notification id 1 and an empty notification; if starting it
            // fails, the overlay still stays up.
            startForeground(1, new NotificationCompat.Builder(this).build());
        } catch (Throwable th) {
        }
    }

    /**
     * Debounces size pushes to the player through updateSizeTask, so only the last request within
     * a second takes effect.
     */
    @Override
    protected void updatePlayerSize() {
        handler.removeCallbacks(updateSizeTask);
        handler.postDelayed(updateSizeTask, 1000);
    }

    /**
     * A handed-over player is detached from its previous display and its tracks and play icon are
     * synced; otherwise a new player is created. In both cases this service becomes the target of
     * every player callback, and releasePlayerInstance removes those listeners again.
     */
    private void setupPlayer() {
        if (hudState.player == null) {
            player = AppInstance.getInstance().createPlayer();
        } else {
            player = hudState.player;
            player.detach();
            selectTracks();
            ((HudOverlayView) hudView).setPlayingIcon(isPlaybackActive());
        }
        player.setLooping(false);
        player.setOnVideoSizeChangedListener((IMediaPlayer.OnVideoSizeChangedListener) this);
        player.setOnPreparedListener((IMediaPlayer.OnPreparedListener) this);
        player.setOnCompletionListener((IMediaPlayer.OnCompletionListener) this);
        player.setOnBufferingUpdateListener((IMediaPlayer.OnBufferingUpdateListener) this);
        player.setOnErrorListener((IMediaPlayer.OnErrorListener) this);
        player.setOnInfoListener((IMediaPlayer.OnInfoListener) this);
        player.setOnTimedTextListener((IMediaPlayer.OnTimedTextListener) this);

        ((HudOverlayView) hudView).restoreSurface();
        // The plugin receives this service as its ExtrasProvider, so it reads hudState.extras
        // through getExtras().
        PlayerPlugin plugin = AppInstance.getInstance().createPlayerPlugin((PlayerPlugin.ExtrasProvider) this);
        if (plugin != null)
            player.setPlugin(plugin);
    }

    /**
     * Saves the position while the player can still answer, then releases a player this service
     * created or detaches a borrowed one, and last clears the listeners so late callbacks no
     * longer reach the service.
     */
    private void releasePlayerInstance() {
        if (player != null) {
            try {
                // -1 stays in place when the state has no duration or reading the position throws.
                hudState.position = -1;
                if (hasDuration())
                    hudState.position = getCurrentPosition();
            } catch (Throwable e) {}
            // closeHud sets hudState.player to null first, so even a handed-over player takes the
            // release branch when the overlay is closed by the user.
            if (player != hudState.player) {
                AppUtils.log(this, "releasePlayerInstance: mPlayer");
                releasePlayer(player);
            } else {
                player.detach();
            }
            player.setOnVideoSizeChangedListener((IMediaPlayer.OnVideoSizeChangedListener) null);
            player.setOnPreparedListener((IMediaPlayer.OnPreparedListener) null);
            player.setOnCompletionListener((IMediaPlayer.OnCompletionListener) null);
            player.setOnBufferingUpdateListener((IMediaPlayer.OnBufferingUpdateListener) null);
            player.setOnErrorListener((IMediaPlayer.OnErrorListener) null);
            player.setOnInfoListener((IMediaPlayer.OnInfoListener) null);
            player.setOnTimedTextListener((IMediaPlayer.OnTimedTextListener) null);
            player = null;
        }
    }

    /**
     * Each step is guarded on its own, so a failing stop or reset still lets release() run. It is
     * static, so other code can release a player that was never bound here.
     */
    public static void releasePlayer(MediaPlayerWrapper player) {
        if (player != null) {
            Log.d("HUD", "releasePlayer");
            try {
                if (player.isPlaying())
                    player.stop();
            } catch (Throwable e) { }
            try {
                player.reset();
            } catch (Throwable e) { }
            try {
                player.release();
            } catch (Throwable e) { }
        }
    }

    /**
     * Returns -1 when no player is bound or the player throws.
     */
    private int getCurrentPosition() {
        // NOTE: getCurrentPosition() of the player may throw
        int position = -1;
        if (player != null) {
            try {
                position = player.getCurrentPosition();
            } catch (Throwable e) {}
        }
        return position;
    }

    /**
     * Uses the duration stored in the state, not the player's: -1 with no player, 0 with no state,
     * otherwise hudState.duration.
     */
    private int getDuration() {
        if (player == null)
            return -1;

        return hudState == null ? 0 : hudState.duration;
    }

    private boolean hasDuration() {
        return hudState.duration > 0;
    }

    /**
     * A player that is still preparing counts as active, so during preparation the play/pause
     * button shows pause and a tap on it pauses.
     */
    private boolean isPlaybackActive() {
        return player != null && (!player.isPrepared() || player.isPlaying());
    }

    private boolean hasIntent() {
        return hudState.intent != null;
    }

    private void pausePlayer() {
        if (player != null) {
            player.pausePlayback();
        }
    }

    private void resumePlayer() {
        if (player != null) {
            player.startPlayback();
        }
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    public void setHudState(HudState hudState) {
        this.hudState = hudState;
    }

    public String getUrl() {
        return hudState == null ? null : hudState.url;
    }

    /**
     * Clearing hudState.player makes releasePlayerInstance release the player instead of detaching
     * it. If no player is bound, this does nothing.
     */
    public void closeHud() {
        Log.d("HUD", "closeHud");
        if (player != null) {
            hudState.player = null;
            hide();
        }
    }

    @Override
    public void hide() {
        closeView(true);
    }

    /**
     * hudVisible is cleared first, so player callbacks arriving during teardown fail their
     * isViewShown checks. The progress report uses the position that releasePlayerInstance has
     * just saved. openExternalPlayer passes false and stops foreground mode itself after launching
     * the activity.
     */
    private void closeView(boolean stopForeground) {
        if (isViewShown()) {
            AppUtils.log("HUD", "closeView");
            hudVisible = false;
            if (player != null && player.isPlaying()) {
                player.setDisplaySize(0, 0);
            }
            releasePlayerInstance();
            hudView.setVisibility(View.INVISIBLE);
            if (listener != null) //report progress
                listener.onProgressSaved(hudState.title, hudState.position, hudState.duration);

            if (telephonyManager != null) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }

            // Integer milliseconds divided by 1000 are truncated, so for example 95,400 ms is sent
            // as 95.
            Analytics.sendTiming("Playback", (System.currentTimeMillis() - startTimeMillis) / 1000, "HUD", "");

            if (stopForeground) {
                stopForegroundMode();
            }
        }
    }

    private void stopForegroundMode() {
        try {
            AppUtils.log("HUD", "stopForeground");
            stopForeground(true);
        } catch (Throwable thr) {}
    }

    public boolean isViewShown() {
        return hudView != null && hudVisible;
    }

    /**
     * Keeps the window width and sets the height to the video's aspect ratio. For example, a width
     * of 480 and a 1920x1080 video give 480*1080/1920 = 270. The width > 0 check prevents division
     * by zero, and the layout is updated only when the height really changes.
     */
    @Override
    public void onVideoSizeChanged(IMediaPlayer player, int width, int height) {
        if (windowManager != null && isViewShown() && width > 0 && height > 0) {
	        if (layoutParams.height != layoutParams.width * height / width) {
                layoutParams.height = layoutParams.width * height / width;
                windowManager.updateViewLayout(hudView, layoutParams);
                ((HudOverlayView) hudView).hideLoading();
            }
        }
    }

    /**
     * Playback starts here, because surfaceCreated only calls prepareAsync. If the view has
     * already been hidden, the prepared player is left stopped.
     */
    @Override
    public void onPrepared(IMediaPlayer player) {
        if (windowManager != null && isViewShown()) {
            ((HudOverlayView) hudView).hideLoading();
            this.player.startPlayback();
            selectTracks();
            updatePlayerSize();
        }
    }

    /**
     * Only updates the overlay: the subtitle view is shown only when the selected subtitle track's
     * language is "eng", and the selected video track decides through selectTrack whether the
     * poster is shown.
     */
    public void selectTracks() {
        trackInfos = this.player.getTrackInfo();
        if (trackInfos != null) {
            for (PlayerTrackInfo info : trackInfos) {
                if (info.isSubtitleTrack() && info.isSelected()) {
                    ((HudOverlayView) hudView).setSubtitleVisible("eng".equals(info.getLanguage()));
                }
                if (info.isVideoTrack() && info.isSelected()) {
                    selectTrack(info.getId());
                }
            }
        }
    }

    /**
     * Returns true, meaning handled, only while the view is shown; events that arrive while it is
     * hidden are ignored and return false.
     */
    @Override
    public boolean onInfo(IMediaPlayer player, int what, int extra) {
        boolean result = false;
        if (windowManager != null && isViewShown()) {
            playerError = true;
            switch (what) {
                case -1105:
                    // A non-negative extra shows the spinner and a negative one hides it.
                    if (extra >= 0) {
                        ((HudOverlayView) hudView).showLoading();
                    } else {
                        ((HudOverlayView) hudView).hideLoading();
                    }
                    break;
                case -1101: //extra is the id of the selected track
                    // The player checked here is the callback argument; the track list is fetched
                    // from the bound player only when nothing is cached yet.
                    if (player != null && trackInfos == null)
                        trackInfos = this.player.getTrackInfo();
                    selectTrack(extra);
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    ((HudOverlayView) hudView).showLoading();
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    ((HudOverlayView) hudView).hideLoading();
                    break;
            }
            result = true;
        }
        return result;
    }

    /**
     * A null subtitle clears the text, because setSubtitle turns null into an empty string.
     */
    @Override
    public void onTimedText(IMediaPlayer player, String subtitle) {
        ((HudOverlayView) hudView).setSubtitle(subtitle);
    }

    /**
     * Shows the poster for an audio-only track and hides it otherwise. An unknown id, or no cached
     * track list, leaves the view unchanged.
     */
    public void selectTrack(int trackId) {
        if (trackInfos != null) {
            for (PlayerTrackInfo info : trackInfos) {
                if (info.getId() == trackId) {
                    if (info.isAudioOnly()) { //no video: show the poster instead
                        ((HudOverlayView) hudView).showPoster();
                    } else {
                        ((HudOverlayView) hudView).hidePoster();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Any value below 100 percent shows the spinner, and 100 or more hides it.
     */
    @Override
    public void onBufferingUpdate(IMediaPlayer player, int percent) {
        if (windowManager != null && isViewShown() && !playerError) {
            if (percent >= 100 )
                ((HudOverlayView) hudView).hideLoading();
            else
                ((HudOverlayView) hudView).showLoading();
        }
    }

    /**
     * Completion leaves the overlay and the player as they are.
     */
    @Override
    public void onCompletion(IMediaPlayer player) {

    }

    /**
     * Reports every error as not handled and changes nothing in the view.
     */
    @Override
    public boolean onError(IMediaPlayer player, int what, int extra) {
        return false;
    }

    /**
     * Read by the player plugin; returns null until a state has been set.
     */
    @Override
    public Bundle getExtras() {
        return hudState != null ? hudState.extras : null;
    }

    /**
     * The surface, backdrop, poster, spinner and subtitle are added once in the constructor, while
     * the close, fullscreen, play/pause and progress views are added only while the controls are
     * visible. addView and removeView swallow exceptions, so adding or removing the same view
     * twice does no harm.
     */
    private class HudOverlayView extends HudView implements SurfaceHolder.Callback {
        /**
         * Time of the last tap release, compared in onTouchEvent to detect a double tap.
         */
        private long lastTapTime = 0;
        private boolean controlsVisible = false;
        private PlayerSurface playerDisplay = null;

        private HudBackdrop backdrop;
        private ProgressBar loadingBar;
        private ProgressBar progressBar;
        private ImageButton closeButton;
        private ImageButton fullscreenButton;
        private ImageButton playPauseButton;
        private AutoFitTextView subtitleView;
        private ImageView posterView;
        private Target posterTarget;

        private boolean surfaceReady = false;

        /**
         * Posted four seconds after each tap and cancelled while playback is paused, so the
         * controls stay visible when paused.
         */
        private Runnable hideControlsTask = new Runnable() {
            @Override
            public void run() {
                setControlsVisible(false);
            }
        };

        /**
         * Reposts itself every 400 ms while a duration is known. It is removed when the controls
         * hide and when the view is detached.
         */
        private Runnable progressTask = new Runnable() {
            @Override
            public void run() {
                if (hasDuration() && progressBar != null) {
                    progressBar.setProgress(getCurrentPosition());
                    handler.postDelayed(progressTask, 400);
                }
            }
        };

        /**
         * Also assigns the service's surfaceView field, which restoreSurface uses later. The
         * borderless ripple background is resolved from the theme once and falls back to 0 when
         * the attribute is missing.
         */
        @SuppressLint("NewApi")
        public HudOverlayView(Context context) {
            super(context);
            surfaceView = new SurfaceView(context);
            playerDisplay = new PlayerSurface(surfaceView, this);

            TypedArray a = context.obtainStyledAttributes(new int[]{R.attr.selectableItemBackgroundBorderless});
            int selectableItemBackgroundResId = a.getResourceId(0, 0);
            a.recycle();

            backdrop = new HudBackdrop(context, Color.BLACK);

            closeButton = new ImageButton(context);
            closeButton.setVisibility(View.INVISIBLE);
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeHud();
                }
            });
            closeButton.setBackgroundResource(selectableItemBackgroundResId);
            closeButton.setImageResource(R.drawable.ic_action_cancel);

            fullscreenButton = new ImageButton(context);
            fullscreenButton.setVisibility(View.INVISIBLE);
            fullscreenButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    openExternalPlayer();
                }
            });
            fullscreenButton.setBackgroundResource(selectableItemBackgroundResId);
            fullscreenButton.setImageResource(R.drawable.ic_full_screen);

            playPauseButton = new ImageButton(context);
            playPauseButton.setVisibility(View.INVISIBLE);
            playPauseButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (hasDuration()) {
                        if (isPlaybackActive()) {
                            pausePlayer();
                            setControlsVisible(true);
                            handler.removeCallbacks(hideControlsTask);
                            playPauseButton.setImageResource(R.drawable.ic_action_play);
                        } else {
                            resumePlayer();
                            setControlsVisible(false);
                            playPauseButton.setImageResource(R.drawable.ic_action_pause);
                        }
                    }
                }
            });
            playPauseButton.setScaleType(ImageView.ScaleType.CENTER);
            playPauseButton.setBackgroundResource(selectableItemBackgroundResId);
            playPauseButton.setImageResource(R.drawable.ic_action_pause);

            loadingBar = new ProgressBar(context);
            loadingBar.setIndeterminate(true);
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);

            posterView = new ImageView(context);
            posterView.setVisibility(View.INVISIBLE);

            try {
                ViewUtils.setAlpha(backdrop, 0.5f);
                ViewUtils.setAlpha(posterView, 0.8f);
            } catch (Throwable thr) {
            }

            subtitleView = new AutoFitTextView(context);
            subtitleView.setGravity(Gravity.CENTER);
            subtitleView.setTextSize(100);


            // The order of adding sets the drawing order: the video is at the bottom, the subtitle
            // is above the poster and spinner, and controls added later draw on top.
            addView(surfaceView);
            addView(backdrop);
            addView(posterView);
            addView(loadingBar);
            addView(subtitleView);
        }

        /**
         * All sizes are percentages of unitSize. For example, with unitSize 400 the top buttons
         * are 192 px wide and the large play button is 320 px wide. In a 500 px wide view,
         * (500-320)/2 = 90 is less than 192, so a 192 px button is placed at x 154 and y 192 to
         * 384.
         */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);

            int w = unitSize * 48 / 100;
            closeButton.layout(getWidth() - w, 0, getWidth(), w);
            fullscreenButton.layout(0, 0, w, w);

            int pw = unitSize * 80 / 100;
            if ((getWidth() - pw) / 2 < w) { //too narrow: small button below the top buttons
                int margin = (getWidth() - w) / 2;
                playPauseButton.layout(margin, w, margin + w, w + w);
            } else {
                playPauseButton.layout((getWidth() - pw) / 2, (getHeight() - pw) / 2,
                        (getWidth() - pw) / 2 + pw, (getHeight() - pw) / 2 + pw);
            }

            backdrop.layout(0, 0, getWidth(), getHeight());
            surfaceView.layout(0, 0, getWidth(), getHeight());

            // The spinner is a square unitSize*64/100 px wide (256 for unitSize 400), centred.
            // When the view is too short for it, the side shrinks to the view height.
            int lw = unitSize * 64 / 100;
            int x, y, r, b;
            if ((getHeight() - lw) / 2 < 0) { //By height
                lw = getHeight();
                x = (getWidth() - lw) /2;
                y = (getHeight() - lw) /2;
                r = x + lw;
                b = y + lw;
            } else { //By width
                x = (getWidth() - lw) /2;
                y = (getHeight() - lw) /2;
                r = x + lw;
                b = y + lw;
            }
            loadingBar.layout(x, y, r, b);

            // For unitSize 400 the progress bar is 24 px high with 12 px margins and sits along
            // the bottom edge.
            int h = unitSize * 6 / 100;
            x = unitSize * 3 / 100; //margins
            progressBar.layout(x, getHeight() - h - x, getWidth() - x, getHeight() - x);

            // With those numbers the subtitle sits 48 px above the bottom. Its height scales with
            // both the view height and unitSize, for example 300*400/1500 = 80 px.
            int subtitleBottom = h + x * 2; //progress bar height with its margins
            h = getHeight() * unitSize / 1500;

            subtitleView.layout(x, getHeight() - h - subtitleBottom, getWidth() - x * 2 , getHeight() - subtitleBottom);

            // The poster is inset by 5% of unitSize on every side, which is 20 px for unitSize
            // 400.
            int offset = unitSize * 5 / 100;
            posterView.layout(offset, offset, getWidth() - offset, getHeight() - offset);
        }

        /**
         * The base class sees every event first. With more than two pointers, its result is
         * returned; otherwise the event is consumed. Only a release while touchMode is 0 counts as
         * a tap: it toggles the controls and restarts the four-second hide timer. Two releases
         * less than 500 ms apart, for example at 1000 and 1300 ms, open the full-screen player.
         */
        @SuppressLint({ "InlinedApi", "ClickableViewAccessibility"})
        @Override
        public boolean onTouchEvent(MotionEvent motionEvent) {
            boolean result = true;
            super.onTouchEvent(motionEvent);
            if (motionEvent.getPointerCount() > 2) {
                result = super.onTouchEvent(motionEvent);
            } else {
                int action = motionEvent.getAction() & MotionEvent.ACTION_MASK;
                // The pointer index is taken from the action bits on FROYO and later, and is 0 on
                // older versions; it is used only for logging.
                final int pointerIndex = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? (motionEvent.getAction()
                        & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT : 0;
                switch (action) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_CANCEL:
                        long timeTap = System.currentTimeMillis();
                        Log.w("HUD", "onTouchEvent ACTION_UP x:" + (int)motionEvent.getX() + " y: " + (int)motionEvent.getY()
                                + " pointerIndex:" + pointerIndex
                                + " count:" + motionEvent.getPointerCount()
                                + " time " + (timeTap - lastTapTime));

                        if (touchMode == 0) {
                            setControlsVisible(controlsVisible ? false : true);
                            handler.removeCallbacks(hideControlsTask);
                            handler.postDelayed(hideControlsTask, 4000); //auto-hide all controls
                            if (timeTap - lastTapTime < 500) { //double tap
                                openExternalPlayer();
                            }
                            lastTapTime = timeTap;
                         }
                        break;
                }
            }
            return result;
        }

        //Close the HUD and open the full-screen player activity
        private void openExternalPlayer() {
            closeView(false);
            if (hudState.intent != null) {
                try {
                    hudState.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //need this flag for Application context
                    AppInstance.getInstance().startActivity(hudState.intent);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
            stopForegroundMode();
        }

        /**
         * Does nothing when the controls are already in the requested state, apart from the
         * relayout. When showing, the play/pause button and progress bar appear only if the
         * spinner is hidden and a duration is known; otherwise only the close and fullscreen
         * buttons appear. When hiding, the backdrop is dropped only if canShowControls allows it.
         */
        private void setControlsVisible(boolean visible) {
            if (!visible && controlsVisible) {
                controlsVisible = false;
                closeButton.setVisibility(View.INVISIBLE);
                fullscreenButton.setVisibility(View.INVISIBLE);
                if (canShowControls()) {
                    backdrop.setInvisible(true);
                    backdrop.setVisibility(View.INVISIBLE);
                }
                if (playPauseButton.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.INVISIBLE);
                    removeView(progressBar);
                    handler.removeCallbacks(progressTask);
                    playPauseButton.setVisibility(View.INVISIBLE);
                    removeView(playPauseButton);
                }
                removeView(closeButton);
                removeView(fullscreenButton);
            } else if (visible && !controlsVisible) {
                controlsVisible = true;
                closeButton.setVisibility(View.VISIBLE);
                fullscreenButton.setVisibility(View.VISIBLE);
                // getDuration() is positive only while a player is bound, so with no player the
                // full control set stays hidden.
                if (loadingBar.getVisibility() == View.INVISIBLE && hasDuration() && getDuration() > 0) {
                    backdrop.setInvisible(false);
                    backdrop.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    addView(progressBar);
                    progressBar.setMax(getDuration());
                    progressBar.setProgress(getCurrentPosition());
                    handler.postDelayed(progressTask, 400);

                    playPauseButton.setVisibility(View.VISIBLE);
                    addView(playPauseButton);
                }
                addView(closeButton);
                addView(fullscreenButton);
            }
            requestLayout();
            invalidate();
        }

        public void showLoading() {
            backdrop.setInvisible(false);
            loadingBar.setVisibility(View.VISIBLE);
            requestLayout();
            invalidate();
        }

        /**
         * The spinner is hidden before canShowControls runs, so the backdrop clears only while
         * playback is active and no poster is shown.
         */
        public void hideLoading() {
            loadingBar.setVisibility(View.INVISIBLE);
            if (canShowControls()) {
                backdrop.setInvisible(true);
                backdrop.setVisibility(View.INVISIBLE);
            }
            requestLayout();
            invalidate();
        }

        /**
         * True while playback is active or preparing and neither the poster nor the spinner is
         * visible. The view uses it to decide when the dark backdrop may be hidden.
         */
        public boolean canShowControls() {
            return isPlaybackActive() && posterView.getVisibility() != View.VISIBLE && loadingBar.getVisibility() != View.VISIBLE;
        }

        /**
         * When a timed player is paused, the controls are pinned open by cancelling the auto-hide.
         */
        public void setPlayingIcon(boolean isPlaying) {
            if (hasDuration()) {
                if (isPlaying) {
                    playPauseButton.setImageResource(R.drawable.ic_action_pause);
                } else {
                    setControlsVisible(true);
                    handler.removeCallbacks(hideControlsTask);
                    playPauseButton.setImageResource(R.drawable.ic_action_play);
                }
            }
        }

        /**
         * The Picasso target is stored in posterTarget because Picasso keeps only a weak reference
         * to it, and without that field it could be collected before the bitmap arrives. If
         * loading fails, the poster view stays empty. The poster view is added back because
         * hidePoster removed it.
         */
        public void showPoster() {
            try {
                if (hudState != null && !TextUtils.isEmpty(hudState.posterUrl)) {
                    BaseImageView.getImageLoader(getContext())
                            .load(hudState.posterUrl)
                            .into(posterTarget = new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                                    posterView.setImageBitmap(bitmap);
                                    posterView.requestLayout();
                                    requestLayout();
                                }

                                @Override
                                public void onBitmapFailed(Drawable drawable) {
                                }

                                @Override
                                public void onPrepareLoad(Drawable drawable) {
                                }
                            });
                }

                backdrop.setInvisible(false);
                posterView.setVisibility(View.VISIBLE);
                backdrop.requestLayout();
                posterView.requestLayout();
                addView(posterView);
                requestLayout();
                invalidate();
            } catch (Throwable thr) {
                ErrorLogger.report(thr, null);
            }
        }

        /**
         * The bitmap is cleared before the view is removed, so a later showPoster without a poster
         * url shows an empty frame instead of the old image.
         */
        public void hidePoster() {
            try {
                posterView.setImageBitmap(null);
                posterView.setVisibility(View.INVISIBLE);
                if (canShowControls()) {
                    backdrop.setInvisible(true);
                    backdrop.setVisibility(View.INVISIBLE);
                }
                backdrop.requestLayout();
                posterView.requestLayout();
                removeView(posterView);
                requestLayout();
                invalidate();
            } catch (Throwable thr) {
                ErrorLogger.report(thr, null);
            }
        }

        /**
         * Removing a view that is not attached is simply ignored.
         */
        @Override
        public void removeView(View view) {
            try {
                super.removeView(view);
            } catch (Throwable thr){}
        }

        /**
         * Adding a view that already has a parent throws on Android; swallowing it makes repeated
         * showPoster or control toggles harmless.
         */
        @Override
        public void addView(View view) {
            try {
                super.addView(view);
            } catch (Throwable thr){}
        }

        /**
         * Called from selectTracks with true only when the selected subtitle track is English.
         */
        protected void setSubtitleVisible(boolean showSubtitle) {
            subtitleView.setVisibility(showSubtitle ? View.VISIBLE : View.INVISIBLE);
        }

        protected void setSubtitle(String subtitle) {
            // Null becomes an empty string, so passing null clears the subtitle.
            subtitleView.setText(subtitle != null ? subtitle : "", TextView.BufferType.NORMAL);
        }

        /**
         * The handler is shared with the service, so this removes every pending task, including
         * updateSizeTask and the control timers.
         */
        @Override
        protected void onDetachedFromWindow() {
            handler.removeCallbacksAndMessages(null);
            super.onDetachedFromWindow();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        /**
         * Also reached through restoreSurface. A newly created player gets the url, saved
         * position, prefs playback options and title, is prepared asynchronously with the track
         * ids from prefs, and starts in onPrepared. A borrowed player only reattaches and
         * refreshes its tracks and size. On failure the close is posted to the handler so that it
         * runs after this callback returns.
         */
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceReady = true;
            if (player != null) {
                try {
                    playerDisplay.attachPlayer(player);
                    if (player != hudState.player) {
                        player.setDataSource(hudState.url, hudState.position, SharedPrefs.getPlaybackOptions(), hudState.title);
                        player.prepareAsync();
                        player.selectTracks(SharedPrefs.getSelectedTrackId(), SharedPrefs.getSecondaryTrackId());
                    } else {
                        player.attach();
                        selectTracks();
                        updatePlayerSize();
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeHud();
                        }
                    });
                }
            }
        }

        /**
         * Cleared so that restoreSurface waits for the system to create the surface again.
         */
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            surfaceReady = false;
         }

        public void restoreSurface() {
            if (surfaceReady) {
                surfaceCreated(surfaceView.getHolder());
            }
        }
    }

    /**
     * A ringing phone closes the overlay; other call states only reach the superclass. It is
     * registered in show() and removed in closeView.
     */
    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    closeHud(); // close HUD when the phone is ringing
                default:
                    break;
            }
            // let the parent handle this as well
            super.onCallStateChanged(state, incomingNumber);
        }
    };
}
