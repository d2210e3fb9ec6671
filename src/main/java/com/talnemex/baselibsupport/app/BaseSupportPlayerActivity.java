/*
 * Runs a fullscreen video player screen. It creates a single media player and binds it to the
 * SurfaceView once the surface exists; a URL that arrives earlier is parked until surfaceCreated.
 * Preparation is asynchronous, and start, seek and pause then run as Runnables on one
 * single-thread scheduled executor. Player callbacks drive error retries, rebuilding the player
 * after a native media server death, and saving VOD positions through storage hooks that
 * subclasses override. A mode number (0 advertisement, 2 fullscreen, 3 action bar, 4 channel list)
 * selects the system UI, action bar and control fragment, while keys and the TV controller adjust
 * volume and window brightness. Screen-off and connectivity broadcasts reach the main handler,
 * which may finish the activity.
 */
package com.talnemex.baselibsupport.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.appcompat.R;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.talnemex.baselib.app.ApplicationBase;
import com.talnemex.baselib.fragment.BaseFragment;
import com.talnemex.tv.player.fragments.BaseHidablePlayerControl;
import com.talnemex.tv.fragments.PlayerPreferenceFragment;
import com.talnemex.tv.market.ui.fragments.TvSystemUiVisibilityController;
import com.talnemex.tv.fragments.VodControls;
import com.talnemex.tv.player.IMediaPlayer;
import com.talnemex.tv.player.TalneMexMediaPlayer;
import com.talnemex.tv.states.IPlayerActivityStates;
import com.talnemex.tv.states.MediaPlayerEventsLogger;
import com.talnemex.actionbarcompat.utils.ApiHelper;
import com.talnemex.utils.ApiUtils;
import com.talnemex.utils.LogTv;
import com.talnemex.utils.PreferenceUtil;
import com.talnemex.utils.Util;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BaseSupportPlayerActivity extends BaseSupportActivity implements SurfaceHolder.Callback, TvSystemUiVisibilityController.OnTvSystemUiVisibilityChangeListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, TvSystemUiVisibilityController.OnVolumeChangeListener, IMediaPlayer.OnVideoSizeChangedListener, VodControls.OnVodControlsListener, IPlayerActivityStates, TvSystemUiVisibilityController.OnBrightnessChangeListener {
    private static final String TAG = "BaseSupportPlayerActivity";

    /**
     * Divisor that turns the system SCREEN_BRIGHTNESS setting into the window's 0..1 brightness
     * scale inside changeBrightness.
     */
    private static final float MAX_SYSTEM_BRIGHTNESS = 255;
    /**
     * Upper clamp for the window brightness computed in changeBrightness.
     */
    private static final float BRIGHTNESS_MAX = 1.0f;
    /**
     * Lower clamp for changeBrightness, so a computed window brightness never reaches zero or a
     * negative value.
     */
    private static final float BRIGHTNESS_MIN = 0.01f;
    private static final boolean delayedPlayerDestroy = false;


    protected static final int RESUME_TIMEOUT = 250;
    /**
     * Delay in milliseconds between the seek in m_seekWorker and the start that m_startPauseWorker
     * performs afterwards.
     */
    protected static final int START_TO_PAUSE_TIMEOUT = 200;
    private static final long MAX_STOP_PLAYER_TIMEOUT = 200;
    /**
     * onError retries while the pre-incremented error count stays below this value. Counts 1 and 2
     * restart the stream, and the third error goes to OnMarketFailure, so there are two retries.
     */
    private static final int ERRORS_MAX = 3;
    protected static final int MEDIA_INFO_VIDEO_RENDERING_START_v17 = 3;

    /**
     * Current UI mode (see the mode list above setModeFullscreen). It is -1 until a mode setter
     * runs, and setModeActionBar treats -1 like fullscreen.
     */
    protected int mCurrentMode = -1;
    /**
     * Set once the SurfaceHolder reports a surface. OnMarketPlay uses it to decide between
     * starting now and deferring through m_delayedUrl.
     */
    protected boolean m_surfaceReady = false;
    protected boolean mIsBufferingSended;

    protected boolean m_bufferingComplete = false;
    protected boolean m_playerPrepared = false;
    /**
     * True after a native media server death. surfaceCreated then rebuilds the player from
     * mLastPlayedUrl, and surfaceDestroyed skips its release-and-finish.
     */
    protected boolean m_playerDied = false;
    protected boolean m_streamStarted = false;
    /**
     * Cleared by each startStream and set by the first buffering, info or size callback;
     * m_pauseWorker pauses only once this is true.
     */
    protected boolean mIsReadyForPause;

    /**
     * Pending seek in milliseconds. loadPlaybackPosition or onSeekTo sets it, and the workers zero
     * it once they have used it; values of 0 or less mean no seek.
     */
    protected int m_seekTo = 0;
    protected int m_advertState;
    protected int m_errorsCount = 0;


    /**
     * Last known VOD position in milliseconds, -1 when unknown. startStream passes it to
     * setDataSourceSeek, and savePlaybackPosition resets it to -1.
     */
    protected int m_playbackPosition = -1;
    protected int m_vodDuration = -1;
    protected String m_lastSourceId = null;

    /**
     * Msgs
     */
    private static final int MSG_CHECK = 3;
    private static final int MSG_SEEK = 2;
    private static final int MSG_CONNECTION = 4;
    private static final int MSG_FINISH = 5;

    /**
     * Fields
     */
    private PlayerPreferenceFragment mPreferenceView;

    protected int mPreviewWidth;
    /**
     * URL received before the surface existed. surfaceCreated starts it and then clears it.
     */
    protected String m_delayedUrl;
    protected boolean mIsRtsp = false;
    /**
     * Tracks whether mute() set the player volume to zero, so that mute and unmute act only on a
     * real change of state.
     */
    protected boolean mIsMuted = false;

    /**
     * Kept so that surfaceCreated can replay the same URL after the media server died.
     */
    private String mLastPlayedUrl;


    /**
     * Sizes the SurfaceView to the video's aspect ratio inside the display, at m_scale percent.
     * With m_scale 0, or before the video size is known, the view takes the full display size and
     * ignores the aspect ratio. The user's choice is persisted under PREF_SCALE.
     */
    public class ScaleController implements IMediaPlayer.OnVideoSizeChangedListener, View.OnClickListener {
        private static final int DEFAULT_SCALE = 100;
        private static final String PREF_SCALE = "Scale";
        /**
         * Relative tolerance used by isScalable: aspect ratios within 1% of the display ratio
         * count as equal.
         */
        private static final float SCALE_PRECISION = 0.01f;

        /**
         * Looked up in the constructor, so a ScaleController must be built after setContentView;
         * onCreate keeps that order.
         */
        public final SurfaceView m_videoView;

        public int m_videoHeight;
        public int m_videoWidth;
        public int m_scale;
        /**
         * ResizeVideoView only ever raises these two values, so they hold the largest display size
         * seen so far.
         */
        public int m_displayWidth = 0;
        public int m_displayHeight = 0;

        public ScaleController() {
            m_videoView = (SurfaceView) findViewById(R.id.fullscreen_main_video);
        }

        /**
         * Forgets the previous video size so the view fills the display until onVideoSizeChanged
         * reports the new stream's size, and reloads the saved scale.
         */
        public final void OnSelectChannel() {
            m_videoHeight = 0;
            m_videoWidth = 0;
            m_scale = PreferenceUtil.getInt(PREF_SCALE, DEFAULT_SCALE);
            ResizeVideoView();
        }

        @Override
        public final void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {
            LogTv.d(TAG, "onVideoSizeChanged(" + width + "," + height);
            m_videoWidth = width;
            m_videoHeight = height;
            ResizeVideoView();

        }

        @Override
        public final void onClick(final View view) {
            // Calling SetScale(0) acts as a toggle (see SetScale).
            SetScale(0);
        }

        /**
         * When the current scale is 0 or below it becomes DEFAULT_SCALE whatever the argument is;
         * otherwise it takes the argument. Called with 0, this toggles 100 to 0 and 0 back to 100.
         * The persisted value is never negative.
         */
        public final void SetScale(int scale) {
            m_scale = m_scale <= 0 ? DEFAULT_SCALE : scale;
            ResizeVideoView();
            PreferenceUtil.setInt(PREF_SCALE, m_scale > 0 ? m_scale : 0);
        }

        /**
         * Switches to fill mode for the session without touching the stored preference;
         * RestoreScale brings the stored value back.
         */
        public final void SetScale0() {
            if (m_scale != 0) {
                m_scale = 0;
                ResizeVideoView();
            }
        }

        public final void RestoreScale() {
            int scalePref = PreferenceUtil.getInt(PREF_SCALE, DEFAULT_SCALE);
            if (m_scale != scalePref) {
                m_scale = scalePref;
                ResizeVideoView();
            }
        }

        /**
         * Reports whether scaling would change anything, i.e. whether the video and display ratios
         * differ by more than 1%. Example: 1920x1080 video on a 1280x720 display gives equal
         * ratios of 1.777, a difference of 0 against a precision of 0.0178, so the result is
         * false. A 0x0 size gives NaN, and the result stays true.
         */
        public final boolean isScalable() {
            boolean scalable = true;
            try {
                float streamRatio = (float) m_videoWidth / m_videoHeight;
                float displayRatio = (float) m_displayWidth / m_displayHeight;
                if (!Float.isNaN(streamRatio) && !Float.isNaN(displayRatio)) {
                    float precision = displayRatio * SCALE_PRECISION;
                    float diffAbs = Math.abs(streamRatio - displayRatio);
                    scalable = diffAbs > precision;
                }

            } catch (Throwable ignored) {

            }
            return scalable;
        }

        /**
         * Display size comes from stored preferences, or from the window manager when either
         * stored side is 0. The long side is treated as width. Cross-multiplying compares the
         * aspect ratios without division. Example: display 1280x720, video 640x480, scale 100:
         * 1280*480 > 640*720, so width = 720*640*100/(480*100) = 960 and height = 720, a
         * pillarboxed 960x720.
         */
        public final void ResizeVideoView() {
            Point p = Util.getDisplaySizeFromPreferences();
            if (p.x == 0 || p.y == 0) {
                p = Util.getDisplaySize(getWindowManager());
            }
            int width = Math.max(p.x, p.y);
            int height = Math.min(p.x, p.y);
            if (m_displayHeight < height) {
                m_displayHeight = height;
            }
            if (m_displayWidth < width) {
                m_displayWidth = width;
            }
            if (m_scale > 0 && m_videoHeight > 0 && m_videoWidth > 0) {
                if (m_displayWidth * m_videoHeight > m_videoWidth * m_displayHeight) {
                    width = m_displayHeight * m_videoWidth * m_scale / (m_videoHeight * 100);
                    height = m_displayHeight * m_scale / 100;
                } else {
                    width = m_displayWidth * m_scale / 100;
                    height = m_displayWidth * m_videoHeight * m_scale / (m_videoWidth * 100);
                }
            } else {
                width = m_displayWidth;
                height = m_displayHeight;
            }
            // The cast requires the video view's parent to be a FrameLayout. Params are only
            // reassigned when the size changes, which avoids a relayout on repeated calls.
            FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) m_videoView.getLayoutParams();
            if (layout.width != width || layout.height != height) {
                layout.width = width;
                layout.height = height;
                m_videoView.setLayoutParams(layout);
            }
        }
    }

    protected ScaleController m_scaleController;

    /**
     * Playback
     */
    protected IMediaPlayer m_player;

    public static final String KEY_CHANNEL_PLAYED = "chPl";

    /**
     * Delay before the system UI visibility listener hides the system bars again.
     */
    private static final long DEFAULT_SECOND_HIDE_INTERVAL_MS = 1000;
    protected static final String FR_TAG_VOD_CONTROLS = "vodContr";
    protected static final String FR_TAG_CONTROLS_EMPTY = "contrEmpty";
    /**
     * onPause writes the brightness back only when this key already exists, so a stored value
     * exists only after the user has changed brightness once.
     */
    private static final String KEY_BRIGHTNESS_PREFERENCE = "key_brightness_preference_v2";
    protected boolean mIsComplete = false;

    protected final IntentFilter m_intentFilter = new IntentFilter();
    protected boolean mIsLocalFile = false;
    /**
     * Runs on m_executor. It pauses only when the player is playing and a first buffering, info or
     * size callback has arrived, so a pause requested too early is dropped.
     */
    protected final Runnable m_pauseWorker = new Runnable() {

        @Override
        public void run() {

            if (m_player != null) {
                LogTv.d(TAG, "m_pauseWorker.run() " + m_player.isPlaying() + "," + mIsReadyForPause);
                try {
                    if (m_player.isPlaying()) {

                        if (mIsReadyForPause) {
                            m_player.pause();
                        }

                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    };
    /**
     * Scheduled by m_seekWorker. It starts playback and applies any seek still pending; since
     * m_seekWorker zeroes m_seekTo right after scheduling this, it normally only starts.
     */
    protected final Runnable m_startPauseWorker = new Runnable() {

        @Override
        public void run() {
            LogTv.d(TAG, "m_startPauseWorker.run() " + m_advertState);
            try {

                m_player.start();
                if (m_seekTo > 0) {
                    m_player.seekTo(m_seekTo);
                    m_seekTo = 0;
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    };

    /**
     * Submitted from onPrepared and onVodPlay. It starts playback and, when a saved position is
     * pending, queues m_seekWorker on the same executor so that the seek follows the start.
     */
    protected final Runnable m_resumeWorker = new Runnable() {
        @Override
        public void run() {
            LogTv.d(TAG, "m_resumeWorker.run()");
            try {
                m_player.start();
                m_streamStarted = true;
                if (m_seekTo > 0) {
                    m_executor.submit(m_seekWorker);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    };
    /**
     * Seeks, then schedules a start 200 ms later. m_seekTo is zeroed after the scheduling, so the
     * delayed worker finds 0 and does not seek a second time.
     */
    protected final Runnable m_seekWorker = new Runnable() {

        @Override
        public void run() {
            try {
                LogTv.d(TAG, "m_seekWorker.run()");

                m_player.seekTo(m_seekTo);
                m_executor.schedule(m_startPauseWorker, START_TO_PAUSE_TIMEOUT, TimeUnit.MILLISECONDS);
                m_seekTo = 0;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    };
    /**
     * A single thread, so all player workers run one at a time in the order they were submitted or
     * fall due.
     */
    protected final ScheduledExecutorService m_executor = Executors.newSingleThreadScheduledExecutor();
    protected final ExecutorService m_releaseExecutor = Executors.newSingleThreadExecutor();

    /**
     * Turns screen-off and connectivity broadcasts into main-handler messages; any other action is
     * ignored.
     */
    protected final BroadcastReceiver m_receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int msgCode;
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                msgCode = MSG_FINISH;
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                msgCode = MSG_CONNECTION;
            } else {
                return;
            }
            m_mainHandler.sendEmptyMessage(msgCode);
        }
    };
    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that created the activity, and finish() runs there.
     */
    protected final Handler m_mainHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEEK:
                    break;

                case MSG_CHECK: {
                    break;
                }
                case MSG_CONNECTION:
                    // The activity finishes only when network info is present and reports neither
                    // connected nor connecting; a null result leaves the activity running.
                    NetworkInfo networkInfo = ApplicationBase.GetConnectedNetworkInfo();
                    if (networkInfo != null && !networkInfo.isConnectedOrConnecting()) {
                        finish();
                    }
                    break;
                case MSG_FINISH:
                    finish();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    protected AudioManager mAudioManager;
    protected Bundle mLoadingData;

    /**
     * Order matters here. The layout has to exist before ScaleController looks up the video view,
     * and the surface callback has to be attached so that surfaceCreated can start playback.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_lastSourceId = null;

        mPreviewWidth = (int) getResources().getDimension(R.dimen.preview_width);
        // Locks the screen to landscape when sensor landscape is unavailable.
        if (!ApiHelper.HAS_SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        m_intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        m_intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(m_receiver, m_intentFilter);
        setContentView(R.layout.activity_player);

        setOnSystemUiVisibilityChangeListener();
        showSystemUi(false);

        m_scaleController = new ScaleController();
        SurfaceHolder holder = m_scaleController.m_videoView.getHolder();

        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holder.addCallback(this);
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The int literal 0 selects the private int overload, which re-applies the current volume
        // floored at 0 and shows no indicator.
        onVolumeChange(0, false);
        View v = findViewById(R.id.content);
        Util.setFitsSystemWindows(v, false);
        mPreferenceView = this.findFragmentById(R.id.preference_view, PlayerPreferenceFragment.class);
    }


    /**
     * Shortcut that places the fragment in the fullscreen_main_container view.
     */
    protected void setContainerFragment(BaseFragment fragment, String TAG) {
        setContainerFragment(fragment, TAG, R.id.fullscreen_main_container);

    }


    /**
     * Installs a listener that masks the visibility with 0x7 and compares it with the previous
     * value. A drop switches to action-bar mode. Otherwise, if bit 0x2 is clear, the system UI is
     * hidden again after one second. Example: 7 to 0 drops, so the action bar is shown; 0 to 1
     * rises with 0x2 clear, so a hide is scheduled.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setOnSystemUiVisibilityChangeListener() {
        if (ApiHelper.HAS_VIEW_SYSTEM_UI_FLAG_HIDE_NAVIGATION) {
            View player = findViewById(R.id.fullscreen_main_video);
            player.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

                private int mLastVisibility = 0;
                private final Handler mHandler = new Handler();
                private final Runnable mHideRunnable = new Runnable() {

                    @Override
                    public void run() {
                        mHandler.removeCallbacks(this);
                        showSystemUi(false);
                    }
                };

                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    mHandler.removeCallbacks(mHideRunnable);
                    visibility = visibility & 0x7;
                    LogTv.d(TAG, "onSystemVisChange. old/new. " + mLastVisibility + "/" + visibility);
                    if (mLastVisibility > visibility) {
                        setModeActionBar(null);
                    } else {
                        if ((visibility & 0x2) == 0) {
                            mHandler.postDelayed(mHideRunnable, DEFAULT_SECOND_HIDE_INTERVAL_MS);
                        }
                    }
                    mLastVisibility = visibility;
                }
            });
        }
    }

    /**
     * Adds a headless fragment under the route tag, but only when the application provides one for
     * this activity.
     */
    @Override
    protected void addNoUiFragments(FragmentManager fm) {
        Fragment routeBehave = ApplicationSupportBase.getSupportFragment("tag_route_player_behavior", this);
        if (routeBehave != null) {
            getSupportFragmentManager().beginTransaction().add(routeBehave, "tag_route_player_behavior").commit();
        }
    }

    @Override
    protected void addUiFragments(FragmentManager fm) {

    }

    /**
     * The scale item's icon reflects the current scale, with the "off" icon when the scale is
     * positive. The item is removed when scaling would make no visible difference.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem scale = menu.findItem(R.id.menu_scale);
        if (scale != null) {
            if (m_scaleController.isScalable()) {
                scale.setIcon(m_scaleController.m_scale > 0 ? R.drawable.ic_vidcontrol_fullscreen_off : R.drawable.ic_vidcontrol_fullscreen_on);
            } else {
                menu.removeItem(R.id.menu_scale);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        boolean rv;
        int id = item.getItemId();

        if (id == R.id.menu_scale) {
            // The scale toggle acts only in modes 2 and above. The event is consumed in the other
            // modes too.
            if (mCurrentMode >= 2) {
                m_scaleController.SetScale(0);
                invalidateOptionsMenu();
            }
            rv = true;
        } else {
            rv = super.onOptionsItemSelected(item);
        }

        return rv;
    }

    /**
     * Volume key releases return false without reaching super, since onKeyDown has already handled
     * the change.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                result = false;
                break;
            default:
                result = super.onKeyUp(keyCode, event);
                break;

        }
        return result;
    }

    /**
     * Volume keys step the stream by one unit through the int overload. In fullscreen mode, left
     * and right open the channel list; in other modes they fall through to the back handling. Up,
     * down and center show the action bar, but only in fullscreen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        LogTv.d(this, "onKeyDown " + keyCode + " : " + event);
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                onVolumeChange(1, true);
                result = true;
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                onVolumeChange(-1, true);
                result = true;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (mCurrentMode == 2) {
                    result = true;
                    showChannels();
                    break;
                }
                // outside fullscreen mode left/right are handled like back
            case KeyEvent.KEYCODE_BACK:
                result = true;
                // Back returns to fullscreen only on devices with a hardware navigation bar while
                // in mode 3 or 4; otherwise the activity finishes.
                if (ApiHelper.HAS_HARDWARE_NAVIGATION_BAR && mCurrentMode > 2) {
                    setModeFullscreen(null);
                } else {
                    finish();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (mCurrentMode == 2) {
                    result = true;
                    setModeActionBar(null);
                }
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Captures the VOD position while the player is prepared, then saves it. changeBrightness(0)
     * only reads back the current clamped brightness so it can be stored.
     */
    @Override
    protected void onPause() {
        if (isVodPlaying() && m_playerPrepared) {
            getVodDurationAndPosition();
        }
        savePlaybackPosition();
        if (getPreferences(MODE_PRIVATE).contains(KEY_BRIGHTNESS_PREFERENCE)) {
            saveBrightnesPreference(changeBrightness(0));
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the stored window brightness, if any, each time the activity resumes.
        loadBrightnessPreference();
    }


    /**
     * The receiver is removed first so that no late broadcast calls finish during teardown.
     * shutdownNow drops queued workers that would otherwise touch the released player.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(m_receiver);
        ReleasePlayer(true);
        m_executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void showChannels() {
        // NO NEED TO USE IN BASE PLAYER ACTIVITY
    }


    /**
     * A null or empty URL skips setting the data source and only re-prepares the current one; the
     * onError retry relies on this. A file scheme loads without a position, and other schemes load
     * at m_playbackPosition. On any exception it returns false, and a local file's path is
     * deleted.
     */
    protected Boolean startStream(String url) {

        LogTv.d(TAG, "startStream '" + url + "' m_playbackPosition=" + m_playbackPosition);

        try {
            if (!TextUtils.isEmpty(url)) {
                mIsReadyForPause = false;
                mIsBufferingSended = false;
                mIsComplete = false;
                String scheme = Util.getUriScheme(url);
                if (!TextUtils.isEmpty(scheme) && scheme.contentEquals("file")) {
                    mIsRtsp = false;
                    mIsLocalFile = true;
                    m_player.setDataSource(url);
                } else {
                    mIsRtsp = !TextUtils.isEmpty(scheme) && scheme.compareToIgnoreCase("rtsp") == 0;
                    mIsLocalFile = false;
                    m_player.setDataSourceSeek(url, m_playbackPosition);
                }
            }
            m_player.prepareAsync();
        } catch (Throwable e) {
            LogTv.e(TAG, "URL : " + url + ". Error: " + e);
            if (mIsLocalFile && url != null) {
                String path = Uri.parse(url).getPath();
                if (path != null) {
                    new File(path).delete();
                }
            }
            return false;
        }

        return true;
    }

    public void playback(String url) {
        OnMarketPlay(url);
    }


    /**
     * An empty URL finishes through OnMarketFailure. When a player already exists, the thrown
     * exception is caught here and the call is ignored. Listener and flag state is reset before
     * the stream starts, and mode 0 (advertisement) starts muted.
     */
    public void OnMarketPlay(String url) {

        if (TextUtils.isEmpty(url)) {
            OnMarketFailure(null, null);
        } else {
            try {
                if (m_player != null) {
                    throw new Exception("Second player creation is not allowed!");
                }
                mLastPlayedUrl = url;
                m_player = createMediaPlayer();
                if (m_surfaceReady) {
                    m_player.setSurfaceView(m_scaleController.m_videoView);
                    m_player.setScreenOnWhilePlaying(true);
                }
                m_player.setLooping(false);
                m_errorsCount = 0;
                m_playerPrepared = false;
                m_bufferingComplete = false;
                if (m_surfaceReady) {
                    if (!startStream(url)) {
                        OnMarketFailure(null, null);
                        return;
                    }
                } else {
                    m_delayedUrl = url;
                }
                // Runs for both the immediate and the deferred start, so the view fills the
                // display until the new video size arrives.
                m_scaleController.OnSelectChannel();
                // advertisement mode
                if (mCurrentMode == 0) {
                    mute();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each of these market callbacks ends the activity.
     */
    public void OnMarketMessage(String title, String message, String buttons) {
        finish();
    }

    public void OnMarketGotAccountXml() {
        finish();
    }


    public void OnMarketCompletePurchase(boolean succeeded) {
        finish();
    }


    public void OnMarketFailure(String url, String message) {
        LogTv.e(this, "On market failure. url - ", url, ". Message - ", message);
        finish();
    }


    /**
     * Handles three cases. After a server death with a known URL, it rebuilds the player and
     * prepares at m_playbackPosition. With an existing player, it attaches the surface and starts
     * any deferred URL. Without a player, it only marks the surface ready. Any exception finishes
     * the activity.
     */
    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        LogTv.d(TAG, "surfaceCreated");
        try {
            m_surfaceReady = true;
            if (m_player == null && m_playerDied && !TextUtils.isEmpty(mLastPlayedUrl)) {
                m_player = createMediaPlayer();
                LogTv.i(TAG, "Has died media server, trying to restore media player...player=" + m_player);
                m_player.setSurfaceView(m_scaleController.m_videoView);
                m_player.setScreenOnWhilePlaying(true);
                try {
                    LogTv.i(TAG, "url=" + mLastPlayedUrl + " m_playbackPosition=" + m_playbackPosition);
                    m_player.setDataSourceSeek(mLastPlayedUrl, m_playbackPosition);
                    m_player.prepareAsync();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            } else if (m_player != null) {
                m_player.setSurfaceView(m_scaleController.m_videoView);
                m_player.setScreenOnWhilePlaying(true);
                if (m_delayedUrl != null) {
                    if (!startStream(m_delayedUrl)) {
                        OnMarketFailure(null, null);
                    }
                    m_delayedUrl = null;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * The player cannot outlive its surface, so it is released and the activity finishes, except
     * while recovering from a server death.
     */
    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
        LogTv.d(TAG, "surfaceDestroyed");
        if (!m_playerDied) {
            ReleasePlayer(true);
            finish();
        }
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
        LogTv.d(TAG, "surfaceChanged (" + width + "," + height + ") " + format);
    }

    /**
     * Clears the death flag, loads the saved position into m_seekTo, caches the duration if it is
     * still unknown, and then hands the start to the executor.
     */
    @Override
    public void onPrepared(final IMediaPlayer mp) {
        LogTv.d(TAG, "vvv onPrepared");
        m_playerPrepared = true;
        m_playerDied = false;
        m_streamStarted = false;
        loadPlaybackPosition();
        if (m_vodDuration <= 0) {
            m_vodDuration = getVodDuration();
        }
        m_executor.submit(m_resumeWorker);

    }


    /**
     * Snapshots the VOD position before teardown. Each teardown step has its own try, so one
     * failure doesn't stop the rest. With finaly false, the surface holder is cycled so that a new
     * surfaceCreated can bind a future player.
     */
    public void ReleasePlayer(final boolean finaly) {
        LogTv.d(TAG, ">> ReleasePlayer " + m_player + " is finalize: " + finaly);
        if (m_player != null) {
            if (isVodPlaying() && m_playerPrepared) {
                getVodDurationAndPosition();
            }
            LogTv.d(TAG, "RP: m_player.setDataSource");
            try {
                m_player.setDataSource("");
            } catch (Throwable t) {

            }
            LogTv.d(TAG, "RP: m_player.stop()");
            try {
                if (m_player.isPlaying()) {
                    m_player.stop();
                }
            } catch (Throwable t) {
            }
            try {
                m_player.reset();
            } catch (Throwable t) {
            }
            try {
                m_player.release();
            } catch (Throwable t) {
            }
            m_player = null;
            if (!finaly) {
                recreateSurfaceHolder();
            }
        }
        LogTv.d(TAG, "<< ReleasePlayer");
    }

    /**
     * Marks the stream complete for isComplete and saves the final position state.
     */
    @Override
    public void onCompletion(final IMediaPlayer mp) {
        LogTv.d(TAG, "vvv onCompletion");
        mIsComplete = true;
        savePlaybackPosition();
    }

    /**
     * Forwards the event to the VOD controls, but only when that fragment is currently shown.
     */
    @Override
    public void onSeekComplete(final IMediaPlayer mp) {
        LogTv.d(TAG, "onSeekComplete");
        VodControls vod = findFragmentByTag(FR_TAG_VOD_CONTROLS, VodControls.class);
        if (vod != null) {
            vod.onSeekComplete();
        }
    }

    /**
     * Before prepare, any positive percent marks buffering complete; after prepare, the mark comes
     * once the player reports playing. The flag stays set until OnMarketPlay clears it.
     */
    @Override
    public void onBufferingUpdate(final IMediaPlayer mp, final int percent) {
        LogTv.d(TAG, "vvv onBufferingUpdate: " + percent);
        mIsReadyForPause = true;
        mIsBufferingSended = true;
        if (m_playerPrepared) {
            boolean playing = IsPlaying();
            if (!m_bufferingComplete && playing) {
                m_bufferingComplete = true;
            }
        } else {
            m_bufferingComplete |= (percent > 0);
        }
    }

    /**
     * Returns true in every path. A server death on a native player takes the recovery path. Every
     * other error stops and re-prepares the same source until ERRORS_MAX is reached.
     */
    @Override
    public boolean onError(final IMediaPlayer mp, int error, int extra) {
        LogTv.e("BasePlayerActivity", "vvv Error (" + error + ", " + extra + ")" +
                " m_errorsCount " + m_errorsCount);

        switch (error) {
            case -1002:
                LogTv.e(TAG, "This stream couldn't be played on rooted device!");
            case -1001:
                LogTv.e(TAG, "Your device isn't successful provisioned!");
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                LogTv.e(TAG, "Media player was died in playback position=" + extra + " (msec) " +
                        m_player + " m_errorsCount: " + m_errorsCount);
                // Recovery path: the position reported in extra is recorded, the player is
                // released, and the surface callback is re-registered around a visibility toggle
                // so that surfaceCreated rebuilds the player.
                if (m_player != null && m_player.isNative()) {
                    m_playerDied = true;
                    m_playbackPosition = extra;
                    savePlaybackPosition();
                    ReleasePlayer(true);
                    m_player = null;
                    SurfaceHolder holder = m_scaleController.m_videoView.getHolder();
                    m_scaleController.m_videoView.setVisibility(View.INVISIBLE);
                    holder.removeCallback(this);
                    holder.addCallback(this);
                    m_scaleController.m_videoView.setVisibility(View.VISIBLE);
                    System.gc();
                    return true;
                }
                break;
            default:
                break;
        }

        // The count is incremented before the comparison, so the first error already counts as 1.
        // startStream(null) re-prepares the existing data source.
        if (++m_errorsCount < ERRORS_MAX && m_player != null) {
            try {
                if (m_player.isPlaying()) {
                    m_player.stop();
                }
            } catch (Throwable t) {

            }
            if (!startStream(null)) {
                OnMarketFailure(null, null);
            }
        } else {
            OnMarketFailure(null, null);
        }
        return true;
    }

    @Override
    public void onVideoSizeChanged(final IMediaPlayer mp, final int width, final int height) {
        LogTv.d(TAG, "vvv onVideoSizeChanged " + width + "x" + height);
        // A size report proves the stream is producing video, so pausing is allowed from this
        // point.
        mIsReadyForPause = true;
        m_scaleController.onVideoSizeChanged(mp, width, height);
    }

    /**
     * Any info event also enables pausing. The method returns false for every code.
     */
    @Override
    public boolean onInfo(final IMediaPlayer mp, final int what, final int extra) {

        mIsReadyForPause = true;
        LogTv.d(TAG, "vvv onInfo " + what + ", " + extra);
        switch (what) {
            case -1001:
                if (1 == extra) {
                    LogTv.i(this, "Device authentication in progress...");
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Converts a fraction of the maximum into whole volume steps, rounding half away from zero.
     * Example: max 15 and percent 0.1 give 1.5 + 0.5, which is 2 steps; -0.1 gives -1.5 - 0.5,
     * which is -2.
     */
    @Override
    public boolean onVolumeChange(float percent, boolean showUi) {
        final int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int a;
        if (percent < 0) {
            a = (int) ((max * percent) - 0.5f);
        } else {
            a = (int) ((max * percent) + 0.5f);
        }
        return onVolumeChange(a, showUi);
    }

    /**
     * Adds the step count to the current volume and floors the result at 0. The indicator shows
     * the volume the AudioManager reports afterwards, as a fraction of the maximum. It returns
     * whether any change was requested.
     */
    private boolean onVolumeChange(int a, boolean showUi) {
        final int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int newVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (a != 0) {
            newVolume = newVolume + a;
        }
        if (newVolume < 0) {
            newVolume = 0;
        }
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
        if (showUi) {
            // 1 - volume indicator
            showPreferenceUi(1, mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) max);
        }
        return a != 0;
    }

    /**
     * Applies, stores and shows the new brightness. It returns true only for a non-zero change.
     */
    @Override
    public boolean onBrightnessChange(float percent) {
        float result = changeBrightness(percent);
        saveBrightnesPreference(result);
        // 0 - brightness indicator
        showPreferenceUi(0, result);

        return percent != 0;
    }

    /**
     * Stored in this activity's private preferences with a synchronous commit.
     */
    private void saveBrightnesPreference(float value) {
        SharedPreferences pref = getPreferences(MODE_PRIVATE);
        pref.edit().putFloat(KEY_BRIGHTNESS_PREFERENCE, value).commit();
    }

    private void loadBrightnessPreference() {
        SharedPreferences pref = getPreferences(MODE_PRIVATE);
        if (pref.contains(KEY_BRIGHTNESS_PREFERENCE)) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // The 0.5 default cannot apply, since the key's presence was checked just above.
            lp.screenBrightness = pref.getFloat(KEY_BRIGHTNESS_PREFERENCE, 0.5f);
            getWindow().setAttributes(lp);
        }
    }

    /**
     * A negative window brightness means "follow the system", so the system setting is read and
     * divided by 255. Example: 128 gives 0.502; adding 0.6 gives 1.102, which is clamped to 1.0.
     * The window is updated only on a change. If the setting is missing, the negative value is
     * clamped up to 0.01.
     */
    private float changeBrightness(float percent) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        float currentBright = lp.screenBrightness;
        if (currentBright < 0) {
            try {
                final int brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                currentBright = brightness / MAX_SYSTEM_BRIGHTNESS;
            } catch (final Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }
        float a = currentBright + percent;
        if (a > BRIGHTNESS_MAX) {
            a = BRIGHTNESS_MAX;
        }
        if (a < BRIGHTNESS_MIN) {
            a = BRIGHTNESS_MIN;
        }
        if (currentBright != a) {
            lp.screenBrightness = a;
            getWindow().setAttributes(lp);
        }
        return a;
    }

    /**
     * Type 0 is brightness and type 1 is volume; nothing is shown when the preference fragment is
     * absent.
     */
    private void showPreferenceUi(int type, float value) {
        if (mPreferenceView != null) {
            mPreferenceView.show(type, value);
        }
    }

    /**
     * A non-zero visibility means fullscreen. The mode changes only when that differs from
     * isFullscreen and the activity is not stopped.
     */
    @Override
    public void onTvSystemUiVisibilityChange(int visibility) {
        if (!isActivityStopped()) {
            boolean old = isFullscreen();
            boolean fs = visibility != 0;
            LogTv.d(TAG, "onVisChange. old/new - " + old + "/" + fs);
            if (old != fs) {
                if (fs) {
                    setModeFullscreen(null);
                } else {
                    setModeActionBar(null);
                }
            }
        }
    }

    /**
     * Records the target and lets m_seekWorker seek and then restart.
     */
    @Override
    public void onSeekTo(int position) {
        m_seekTo = position;
        m_executor.submit(m_seekWorker);
    }

    @Override
    public void onVodPause() {
        m_executor.submit(m_pauseWorker);
    }
    @Override
    public void onVodPlay() {
        m_executor.submit(m_resumeWorker);
    }

    /**
     * Returns 0 when the call fails, including when m_player is null.
     */
    @Override
    public int getCurrentPosition() {
        int position = 0;
        try {
            position = m_player.getCurrentPosition();
        } catch (Throwable t) {
            position = 0;
        }
        return position;
    }

    /**
     * Returns 0 on failure, so a null player counts as having no duration.
     */
    @Override
    public int getVodDuration() {
        int duration;
        try {
            duration = m_player.getDuration();
        } catch (Throwable t) {
            duration = 0;
        }
        return duration;
    }

    @Override
    public boolean isComplete() {
        return mIsComplete;
    }

    /**
     * Fullscreen requires mode 1 or 2, the window FULLSCREEN flag, and a hidden action bar, all at
     * once.
     */
    @Override
    public boolean isFullscreen() {
        boolean fullscreen = false;
        if (mCurrentMode == 2 || mCurrentMode == 1) {
            int flags = getWindow().getAttributes().flags;
            if ((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
                fullscreen = !getSupportActionBar().isShowing();
            }
        }
        return fullscreen;
    }

    /**
     * Does nothing when the current state already matches the request. Hiding sets the window flag
     * and hides the action bar; showing clears the flag inside ShowStatusBar.
     */
    protected void setFullscreen(boolean fullscreen) {

        final boolean isFullscreen = isFullscreen();
        LogTv.d(TAG, "vvv set fullscreen - " + fullscreen + ". isFullscreen - " + isFullscreen);
        if (fullscreen != isFullscreen) {
            if (fullscreen) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                HideStatusBar();
            } else {
                ShowStatusBar();
            }
            tabletStatusBar(fullscreen);
        }

    }

    // Player modes: 0 - advertisement, 2 - fullscreen, 3 - action bar, 4 - channels list
    @Override
    public void setModeFullscreen(Bundle data) {
        // Leaving any mode unmutes the player. The background is cleared only when coming from
        // advertisement mode, the container fragment is removed, and the video is resized only on
        // entering fullscreen.
        LogTv.d(this, "set mode fullscreen. Current ", mCurrentMode, " m_advertState ", m_advertState);
        unmute();
        if (isActionBarTransparent()) {
            if (mCurrentMode == 0) {
                fillBackground(false);
            }
        }
        setContainerFragment(null, null);
        setFullscreen(true);
        if (mCurrentMode != 2) {
            m_scaleController.ResizeVideoView();
        }
        mCurrentMode = 2;
    }

    @Override
    public void setModeActionBar(Bundle args) {
        LogTv.d(this, "set mode actionBar. Current - ", mCurrentMode);
        // Acts only from mode 2, -1 or other values outside 0, 1, 3 and 4. A positive duration
        // selects the VOD controls; otherwise an empty hidable control fragment is used.
        if (mCurrentMode != 0 && mCurrentMode != 1 && mCurrentMode != 3 && mCurrentMode != 4) {
            supportInvalidateOptionsMenu();
            setFullscreen(false);
            mCurrentMode = 3;
            if (m_player != null && isVodPlaying()) {
                setContainerFragment(VodControls.newInstance(m_player), FR_TAG_VOD_CONTROLS);
            } else {
                setContainerFragment(BaseHidablePlayerControl.newInstance(), FR_TAG_CONTROLS_EMPTY);
            }
        }
    }


    @Override
    public void setModeChannelsList(Bundle data) {
        LogTv.d(this, "set mode channels list. Current - ", mCurrentMode);
        // Only records the mode and unmutes; the channel UI is left to subclasses.
        mCurrentMode = 4;
        unmute();
    }

    @Override
    public void setModeAdvertisement(Bundle data) {
        LogTv.d(this, "set mode advertisement. Current - ", mCurrentMode);
        // Advertisement mode leaves fullscreen, fills the background and mutes until another mode
        // unmutes.
        if (isActionBarTransparent()) {
            fillBackground(true);
        }
        if (isFullscreen()) {
            setFullscreen(false);
        }
        mCurrentMode = 0;
        mute();
    }

    @Override
    public void play(Bundle data) {
        LogTv.d(this, "Playback. Current state - ", mCurrentMode);
        // Reads the "url" extra; a null bundle is ignored.
        if (data != null) {
            String url = data.getString("url");
            playback(url);
        }
    }

    /**
     * Volume 1 on both channels restores full player gain; the stream volume set by onVolumeChange
     * is separate.
     */
    public void unmute() {
        if (m_player != null && mIsMuted) {
            m_player.setVolume(1, 1);
            mIsMuted = false;
        }
    }

    public void mute() {
        if (m_player != null && !mIsMuted) {
            m_player.setVolume(0, 0);
            mIsMuted = true;
        }
    }


    /**
     * Gets the player from the application and wires it up through the overridable
     * onMediaPlayerCreated hook.
     */
    protected IMediaPlayer createMediaPlayer() {
        TalneMexMediaPlayer player = ApplicationBase.getInstance().createMediaPlayer();
        onMediaPlayerCreated(player);
        return player;
    }

    /**
     * Points every player callback at this activity, attaches the statistics listener, and clears
     * the death flag. The event logger is added only when logging is enabled.
     */
    protected void onMediaPlayerCreated(TalneMexMediaPlayer player) {
        player.setOnVideoSizeChangedListener(this);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnSeekCompleteListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setOnErrorListener(this);
        player.setOnInfoListener(this);
        player.setMediaPlayerStatisticsListener(ApplicationBase.getInstance().getStatisticManager());
        m_playerDied = false;
        if (LogTv.isLogEnabled()) {
            player.addMediaPlayerEventsListener(new MediaPlayerEventsLogger());
        }

    }

    /**
     * Skipped on devices with a hardware navigation bar. The layout flags are always set; hiding
     * adds low profile, hidden navigation and fullscreen. Exceptions are swallowed.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void showSystemUi(boolean show) {
        try {
            if (ApiHelper.HAS_VIEW_SYSTEM_UI_FLAG_LAYOUT_STABLE && !ApiHelper.HAS_HARDWARE_NAVIGATION_BAR) {
                LogTv.d(TAG, "showSystemUi - " + show);
                int flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                if (!show) {
                    flag |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
                    flag |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                    flag |= View.SYSTEM_UI_FLAG_FULLSCREEN;
                } else {
                    flag |= 0;
                }
                findViewById(android.R.id.content).setSystemUiVisibility(flag);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Toggles STATUS_BAR_HIDDEN on the content view, writing only when the flags actually change.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void tabletStatusBar(boolean needToHide) {
        if (ApiHelper.HAS_SET_SYSTEM_UI_VISIBILITY && !ApiHelper.HAS_HARDWARE_NAVIGATION_BAR) {
            View view = findViewById(android.R.id.content);
            int flag = view.getSystemUiVisibility();
            final int FLAG_HIDE_STATUS_BAR_3_0 = View.STATUS_BAR_HIDDEN;
            int newFlag;
            if (needToHide) {
                newFlag = flag | FLAG_HIDE_STATUS_BAR_3_0;
            } else {
                newFlag = flag & ~FLAG_HIDE_STATUS_BAR_3_0;
            }
            if (newFlag != flag) {
                view.setSystemUiVisibility(newFlag);
            }
        }
    }

    protected void HideStatusBar() {
        getSupportActionBar().hide();
    }

    protected void ShowStatusBar() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().show();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected void recreateSurfaceHolder() {
        m_player = null;
        SurfaceHolder holder = m_scaleController.m_videoView.getHolder();
        holder.removeCallback(this);
        m_scaleController.m_videoView.setVisibility(View.INVISIBLE);
        m_scaleController.m_videoView.setVisibility(View.VISIBLE);
        holder.addCallback(this);
        System.gc();
    }


    /**
     * Skipped during video adverts. The duration is fetched only while unknown, and the position
     * is recorded only for positive durations, i.e. VOD.
     */
    protected void getVodDurationAndPosition() {
        if (!isVideoAdvPlaying()) {
            try {
                if (m_vodDuration <= 0) {
                    m_vodDuration = m_player.getDuration();
                }
                if (m_vodDuration > 0) {
                    m_playbackPosition = getCurrentPosition();
                }
                LogTv.e(TAG, "getVodDurationAndPosition " + m_playbackPosition);
            } catch (Throwable t) {
                LogTv.e(TAG, "getVodDurationAndPosition " + t.getMessage());
            }
        }
    }

    /**
     * Hook that subclasses override; the base activity never reports a video advert.
     */
    protected boolean isVideoAdvPlaying() {
        return false;
    }

    /**
     * A stream counts as VOD when the player reports a positive duration; a null player or a
     * failure gives false.
     */
    protected boolean isVodPlaying() {
        boolean isVod;
        try {
            isVod = m_player.getDuration() > 0;
        } catch (Throwable t) {
            t.printStackTrace();
            isVod = false;
        }
        return isVod;
    }
    protected boolean IsPlaying() {
        boolean playing;
        if (m_player != null) {
            try {
                playing = m_player.isPlaying();
            } catch (Throwable t) {
                t.printStackTrace();
                playing = false;
            }
        } else {
            playing = false;
        }
        return playing;
    }

    /**
     * Treats the action bar as transparent on API 14 and above; this gates fillBackground.
     */
    protected boolean isActionBarTransparent() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Advertisement mode paints the video view with the advertisement color; other modes remove
     * the background.
     */
    protected void fillBackground(boolean fill) {
        if (fill) {
            ApiUtils.setBackground(findViewById(R.id.fullscreen_main_video), getResources().getDrawable(R.color.advertisement_background));
        } else {
            ApiUtils.setBackground(findViewById(R.id.fullscreen_main_video), null);
        }
    }

    /**
     * Stores only a known position (0 or more) with a positive duration and a non-empty source id.
     * The base getSourceId returns null, so nothing is stored here.
     */
    protected void saveCurrentPlaybackPosition() {
        if (!isVideoAdvPlaying()) {
            if (m_playbackPosition >= 0 && m_vodDuration > 0) {
                String sourceID = getSourceId();
                if (sourceID != null && !TextUtils.isEmpty(sourceID)) {
                    putPlaybackToStorage(sourceID, m_playbackPosition, m_vodDuration);
                }
            }
        }
    }

    /**
     * Resets the position, duration and source id to their unknown values after saving, so the
     * next source starts fresh.
     */
    protected void savePlaybackPosition() {
        saveCurrentPlaybackPosition();
        LogTv.i(this, "savePlaybackPosition playback= " + m_playbackPosition + " duration= " + m_vodDuration);
        m_lastSourceId = null;
        m_playbackPosition = -1;
        m_vodDuration = -1;

    }

    /**
     * The base storage returns -1, which the workers ignore because they seek only on values above
     * 0.
     */
    protected void loadPlaybackPosition() {
        if (!isVideoAdvPlaying()) {
            m_seekTo = 0;
            String sourceID = getSourceId();
            if (sourceID != null) {
                m_lastSourceId = sourceID;
                m_seekTo = getPlaybackFromStorage(sourceID);
            }
        }
    }

    /**
     * Storage hook for VOD positions; the base activity keeps nothing.
     */
    protected void putPlaybackToStorage(String sourceId, int playback, int duration) {
        //NO NEED TO USE IN BASE SUPPORT PLAYER ACTIVITY
    }

    protected String getSourceId() {
        return null;
    }

    protected int getPlaybackFromStorage(String url) {
        return -1;
    }



    /**
     * Resets and then releases the given player in separate guarded steps, and drops its reference
     * so a second run does nothing.
     */
    protected class DelayedPlayerDestoyer implements Runnable {
        private IMediaPlayer mPlayerToDestory;

        public DelayedPlayerDestoyer(IMediaPlayer player) {
            mPlayerToDestory = player;
        }

        @Override
        public final void run() {
            LogTv.d(TAG, ">> DelayedPlayerDestoyer.run " + mPlayerToDestory);
            if (mPlayerToDestory != null) {
                try {
                    mPlayerToDestory.reset();
                } catch (Throwable t) {

                }
                try {
                    mPlayerToDestory.release();
                } catch (Throwable t) {

                }
                mPlayerToDestory = null;
            }
            LogTv.d(TAG, "<< DelayedPlayerDestoyer.run ");
        }
    }

}
