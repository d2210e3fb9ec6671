/*
 * Runs full-screen video playback: it creates one media player, attaches it to a SurfaceView once
 * that surface exists, and reacts to the player's prepare, buffering, error, info and size
 * callbacks. Playback starts through play or OnMarketPlay; if the surface is not ready, the URL
 * waits in m_delayedUrl until surfaceCreated starts it. mPlayerData outlives each player, so after
 * a media-server death or a surface switch, surfaceCreated can rebuild a player from it. An
 * integer mode in mCurrentMode decides which control fragment is shown, whether audio is muted and
 * how keys behave. Volume, brightness, video scale and resume position are handled alongside; the
 * resume-position storage methods here are empty hooks for subclasses.
 */
package com.talnemex.baselib.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.talnemex.baselib.R;
import com.talnemex.baselib.fragment.BaseFragment;
import com.talnemex.baselib.fragment.FragmentPlayerBandwidthChoiceList;
import com.talnemex.tv.player.fragments.BaseHidablePlayerControl;
import com.talnemex.tv.fragments.BasePlayerTutorialControl;
import com.talnemex.tv.fragments.PlayerPreferenceFragment;
import com.talnemex.tv.market.ui.fragments.TvSystemUiVisibilityController;
import com.talnemex.tv.fragments.VodControls;
import com.talnemex.tv.player.HUD;
import com.talnemex.tv.player.IMediaPlayer;
import com.talnemex.tv.player.PlayerBandwidthCollector;
import com.talnemex.tv.player.PlayerData;
import com.talnemex.tv.player.PlayerUtils;
import com.talnemex.tv.player.TalneMexMediaPlayer;
import com.talnemex.tv.states.IPlayerActivityStates;
import com.talnemex.actionbarcompat.utils.ApiHelper;
import com.talnemex.utils.ApiUtils;
import com.talnemex.utils.LogTv;
import com.talnemex.utils.PreferenceUtil;
import com.talnemex.utils.Util;
import com.talnemex.widgets.HUDBase;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * One instance serves as every player listener (wired in onMediaPlayerCreated), as the surface
 * callback, and as the listener for controls, the overlay service and the bandwidth dialog. Most
 * playback events therefore land on this object.
 */
public class BaseSupportPlayerActivity extends BaseSupportActivity implements SurfaceHolder.Callback,
        TvSystemUiVisibilityController.OnTvSystemUiVisibilityChangeListener, IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnCompletionListener, IMediaPlayer.OnSeekCompleteListener,
        IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener,
        TvSystemUiVisibilityController.OnVolumeChangeListener, IMediaPlayer.OnVideoSizeChangedListener,
        VodControls.OnVodControlsListener, IPlayerActivityStates,
        TvSystemUiVisibilityController.OnBrightnessChangeListener, HUD.OnHUDListener,
        FragmentPlayerBandwidthChoiceList.BandwidthChoiceListener,
        DefaultSystemUiVisibilityChangeHandler.OnSystemUiChangeCallbacks {

    private final static String TAG = "BaseSupportPlayerActivity";
    public static final String KEY_CHANNEL_PLAYED = "chPl";
    protected static final String FR_TAG_AUDIO_TRACK_SELECT = "audioTrackSelect";
    protected static final String FR_TAG_BANDWIDTH_SELECT = "bandwidthSelect";
    protected static final String FR_TAG_CONTROLS_EMPTY = "contrEmpty";
    protected static final String FR_TAG_VOD_CONTROLS = "vodContr";
    private static final long MAX_STOP_PLAYER_TIMEOUT = 200;// ms

    private static final boolean mDelayedPlayerDestroy = false;
    /**
     * Divisor that turns the system brightness setting into the 0..1 window brightness scale; for
     * example, a setting of 128 becomes about 0.50.
     */
    private static final float MAX_SYSTEM_BRIGHTNESS = 255;
    private static final float BRIGHTNESS_MAX = 1.0f;
    /**
     * Lower clamp for window brightness, applied in changeBrightness after the upper clamp of 1.0.
     */
    private static final float BRIGHTNESS_MIN = 0.01f;
    /**
     * Has the same value as the platform's video-rendering-start info code, which appeared at API
     * level 17.
     */
    protected static final int MEDIA_INFO_VIDEO_RENDERING_START_v17 = 3;
    /**
     * Static, so a brightness picked in one instance is reapplied by onResume of later instances
     * in the same process. NaN means no brightness has been picked, and loadBrightnessPreference
     * then leaves the window as it is.
     */
    private static float sBrightness = Float.NaN;
    protected static final int RESUME_TIMEOUT = 250;
    private MenuItem m_selectBandwidthMenuItem;
    private static final int UNDEFINED = -1;
    /**
     * Current UI mode. In this class setModeAdvertisement sets 0, setModeFullscreen and
     * clearControlsBeforeClose set 2, setModeActionBar sets 3 and setModeChannelsList sets 4. Mode
     * 1 is tested but never set here, and the field stays UNDEFINED until the first mode call.
     */
    protected int mCurrentMode = UNDEFINED;
    /**
     * Holds at most one player. OnMarketPlay refuses to create another while this is non-null, and
     * ReleasePlayer sets it back to null.
     */
    protected TalneMexMediaPlayer m_player;
    /**
     * True from surfaceCreated until surfaceDestroyed; a player is given the surface and started
     * only while it is true.
     */
    protected boolean m_surfaceReady = false;
    /**
     * Reset to false whenever OnMarketPlay sets up a new stream, and made true by
     * onBufferingUpdate.
     */
    protected boolean m_bufferingComplete = false;
    protected boolean m_playerPrepared = false;
    protected ScaleController m_scaleController;

    protected SurfaceView m_surfaceView;

    protected HUD mHud;

    protected int m_advertState;
    /**
     * URL waiting for the surface. OnMarketPlay stores it when the surface is not ready yet;
     * surfaceCreated starts it once and then clears it.
     */
    protected String m_delayedUrl;
    protected boolean mIsRtsp = false;
    /**
     * Cleared by startStream and set by the first buffering callback of that stream.
     */
    protected boolean mIsBufferingSended = false;
    protected boolean mIsMuted = false;
    protected boolean mIsLocalFile = false;
    protected boolean mIsComplete = false;
    protected boolean mForceCreate = false;
    protected int mPreviewWidth;
    /**
     * Playback state that outlives each player instance: URL, source id, saved position, duration
     * and last error. createPlayerIfNessesary rebuilds a released player from these values.
     */
    protected PlayerData mPlayerData = new PlayerData();

    protected final IntentFilter m_intentFilter = new IntentFilter();
    protected final ScheduledExecutorService m_executor = Executors.newSingleThreadScheduledExecutor();

    protected final ExecutorService m_releaseExecutor = Executors.newSingleThreadExecutor();

    /**
     * Screen-off and connectivity broadcasts only post a message; the handler does the finishing,
     * so these events end the activity through one code path.
     */
    protected final BroadcastReceiver m_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            final int msgCode;
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                msgCode = MSG_FINISH;
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                msgCode = MSG_CONNECTION;
            } else {
                return;
            }
            // Posting moves the work out of onReceive and onto the handler's thread.
            mMainHandler.sendEmptyMessage(msgCode);
        }
    };
    private static final int MSG_SEEK = 2;
    private static final int MSG_CHECK = 3;
    private static final int MSG_CONNECTION = 4;
    private static final int MSG_FINISH = 5;

    private EventHandler mMainHandler = new EventHandler(this);

    /**
     * Static and holding only a weak reference, so a queued message does not keep a destroyed
     * activity alive; if the activity is already gone, finish does nothing.
     */
    private static class EventHandler extends Handler {
        private final WeakReference<BaseSupportPlayerActivity> mTarget;

        public EventHandler(BaseSupportPlayerActivity activity) {
            mTarget = new WeakReference<BaseSupportPlayerActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FINISH: {
                    finish();
                    break;
                }
                case MSG_CONNECTION: {
                    final NetworkInfo info = ApplicationBase.GetConnectedNetworkInfo();
                    // Finishes only when network info exists and reports neither connected nor
                    // connecting; a null result leaves the activity open.
                    if (info != null && !info.isConnectedOrConnecting()) {
                        finish();
                    }
                    break;
                }
                case MSG_SEEK: {
                    break;
                }
                case MSG_CHECK: {
                    break;
                }
                default:
                    super.handleMessage(msg);
                    break;
            }
        }

        private void finish() {
            final BaseSupportPlayerActivity target = mTarget.get();
            if (target != null) {
                target.finish();
            }
        }
    };

    private PlayerPreferenceFragment mPreferenceView;
    protected TalneMexMediaPlayer.PlayerTrackInfo[] mTrackInfo;
    protected AudioManager mAudioManager;

    /**
     * Sets mHud when the bound service connects. A failed cast or call is swallowed and leaves
     * mHud null, and every overlay feature checks for null before use.
     */
    private ServiceConnection mHudConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                mHud = (HUD) ((HUDBase.LocalBinder) service).getService();
            } catch (Throwable th) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

	@Override
	protected void addNoUiFragments(FragmentManager fm) {

	}

	@Override
	protected void addUiFragments(FragmentManager fm) {

	}

    /**
     * The order in onCreate matters: the receiver is registered, the layout is inflated, and only
     * then is the video view taken from ScaleController and given this surface callback.
     * surfaceCreated can only arrive after that callback is added.
     */
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mPlayerData.cleanup();

        mPreviewWidth = (int) getResources().getDimension(R.dimen.preview_width);

        setRequestedOrientation(Util.getExpandedOrientation(this));

        m_intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        m_intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(m_receiver, m_intentFilter);

        setContentView(R.layout.activity_player);
        setOnSystemUiVisibilityChangeListener();
        showSystemUi(false);

        m_scaleController = new ScaleController(this);
        // The surface comes from the scale controller, so resizing and playback act on the same
        // view.
        m_surfaceView = m_scaleController.m_videoView;

        final SurfaceHolder holder = m_surfaceView.getHolder();
        // SURFACE_TYPE_PUSH_BUFFERS is a deprecated setting that newer platforms ignore and set on
        // their own.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holder.addCallback(this);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The literal 0 is an int, so this calls the private step overload; a zero step with no UI
        // writes the current music volume back unchanged.
        onVolumeChange(0, false);
        final android.view.View v = findViewById(R.id.content);
        Util.setFitsSystemWindows(v, false);
        mPreferenceView = findFragmentById(R.id.preference_view, PlayerPreferenceFragment.class);
        if (!ApplicationBase.isBlackBerry()) {
            Intent hudIntent = new Intent(this, HUD.class);
            // Hands the launching intent to the overlay service under "parent_activity".
            hudIntent.putExtra("parent_activity", getIntent());
            bindService(hudIntent, mHudConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * Moves playback into the overlay. It routes overlay controls to this activity (the VOD
     * listener only when a duration is known), releases the player, saves the position, and sets
     * mForceCreate. It then switches to the overlay surface, so that surface's surfaceCreated
     * rebuilds the player, and brings the home screen forward. isVodPlaying is checked before
     * ReleasePlayer because it reports false once m_player is null.
     */
    protected void showHUD() {
        if (mHud != null && !TextUtils.isEmpty(mPlayerData.mUrl)) {
            LogTv.d(TAG, "showHUD");
            try {
                mHud.openView();
                mHud.setControlsListener(isVodPlaying() ? this : null, this);

                // ReleasePlayer reads the live position into mPlayerData before nulling the
                // player, so the save that follows writes the latest value.
                ReleasePlayer(true);
                saveCurrentPlaybackPosition();
                mForceCreate = true;
                switchSurfaceView(mHud.getSurfaceView());
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startActivity(startMain);
            } catch (Throwable th) {
                LogTv.e(this, th);
                // After any failure the overlay reference is dropped, and later overlay calls are
                // skipped.
                mHud = null;
            }
        }
    }

    /**
     * Listeners are cleared before the reference is dropped, so the service stops calling into
     * this activity; the binding is undone only on the same platform condition that created it in
     * onCreate.
     */
    private void unbindHud() {
        if (mHud != null) {
            mHud.setControlsListener(null, null);
            mHud = null;
        }
        if (!ApplicationBase.isBlackBerry()) {
            unbindService(mHudConnection);
        }
    }

    protected boolean isHudActive() {
        return mHud != null && mHud.isOpened();
    }

	protected void setContainerFragment(BaseFragment fragment, String tag) {
        final int id = R.id.fullscreen_main_container;
        setContainerFragment(fragment, tag, id);
	}

    /**
     * The visibility listener is installed only where the hide-navigation flag exists.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setOnSystemUiVisibilityChangeListener() {
        if (ApiHelper.HAS_VIEW_SYSTEM_UI_FLAG_HIDE_NAVIGATION) {
            final View player = findViewById(R.id.fullscreen_main_video);
            player.setOnSystemUiVisibilityChangeListener(new DefaultSystemUiVisibilityChangeHandler(this));
        }
    }

    @Override
    public void finish() {
        LogTv.d(this, "finish called");
        super.finish();
    }

    /**
     * The bandwidth item is shown only when the loaded tracks include a video track. The scale
     * item is removed when stream and display aspect ratios already match within 1%; otherwise its
     * icon shows whether a positive scale is in use.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        m_selectBandwidthMenuItem = menu.findItem(R.id.menu_select_bandwidth);
        if (m_selectBandwidthMenuItem != null) {
            boolean hasBandwidth = hasBandwidthSelect();
            m_selectBandwidthMenuItem.setVisible(hasBandwidth);
            setRefreshActionItemState(false);
        }
        final MenuItem scale = menu.findItem(R.id.menu_scale);
        if (scale != null) {
            if (m_scaleController.isScalable()) {
                // For example, m_scale 100 shows the fullscreen-off icon, while 0 shows
                // fullscreen-on.
                scale.setIcon(m_scaleController.m_scale > 0 ? R.drawable.ic_vidcontrol_fullscreen_off
                        : R.drawable.ic_vidcontrol_fullscreen_on);
            } else {
                menu.removeItem(R.id.menu_scale);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == R.id.menu_scale) {
            // The scale toggle acts only in mode 2 or higher; the menu is rebuilt so the icon
            // follows the new scale.
            if (mCurrentMode >= 2) {
                m_scaleController.SetScale(0);
                supportInvalidateOptionsMenu();
            }
        } else if (item.getItemId() == R.id.menu_select_bandwidth) {
            selectBandwidth();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Volume key releases are consumed without going to super, because onKeyDown has already
     * changed the volume.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        boolean res;
        switch (keyEvent.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                res = false;
                break;
            default:
                res = super.onKeyUp(keyCode, keyEvent);
                break;
        }
        return res;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {

        LogTv.d(this, "onKeyDown " + keyCode + " : " + keyEvent);
        boolean result = false;
        switch (keyEvent.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                // With a hardware navigation bar and mode 3 or 4, Back returns to fullscreen
                // instead of closing the activity.
                if (ApiHelper.HAS_HARDWARE_NAVIGATION_BAR && mCurrentMode > 2) {
                    setModeFullscreen(null);
                } else {
                    finish();
                }
                result = true;
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_DPAD_UP:
                // Passes the int 1, so the volume moves by one stream step rather than by a
                // fraction of the maximum.
                onVolumeChange(1, true);
                result = true;
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                onVolumeChange(-1, true);
                result = true;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Left/right and center act only in fullscreen mode 2; in any other mode these
                // keys are neither handled nor passed to super.
                if (mCurrentMode == 2) {
                    showChannels();
                    result = true;
                }
                break;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (mCurrentMode == 2) {
                    setModeActionBar(null);
                    result = true;
                }
                break;

            default:
                break;
        }
        return result;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The position is read while the player still exists; savePlaybackPosition then stores it and
     * resets it to -1. setModeFullscreen removes the control fragment before the pause completes.
     */
    @Override
    protected void onPause() {
        if (isVodPlaying() && m_playerPrepared) {
            getVodDurationAndPosition();
        }
        savePlaybackPosition();
        setModeFullscreen(null);
        super.onPause();
        LogTv.d(this, "asd onPause");
    }

    /**
     * If the overlay is bound, playback moves back to the activity's own surface.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mHud != null) {
            try {
                // Makes the next surfaceCreated rebuild the player on the restored surface.
                mForceCreate = true;
                switchSurfaceView(m_scaleController.m_videoView);
                mHud.closeView();
            } catch (Throwable e) {
                LogTv.e(this, e);
                mHud = null;
            }
        }
        loadBrightnessPreference();
    }

    /**
     * The callback is removed from the old view before it is added to the new one, so only the
     * active surface's create and destroy events drive the player. Making the new view visible
     * lets its surface be created, which triggers surfaceCreated.
     */
    protected void switchSurfaceView(SurfaceView sv) {
        if (m_surfaceView != null) {
            m_surfaceView.setVisibility(View.INVISIBLE);
            m_surfaceView.getHolder().removeCallback(this);
        }
        m_surfaceView = sv;
        m_surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        m_surfaceView.getHolder().addCallback(this);
        m_surfaceView.setVisibility(View.VISIBLE);
        System.gc();
    }

    /**
     * clearControlsBeforeClose runs before super.onStop.
     */
    @Override
    protected void onStop() {

        clearControlsBeforeClose();

        super.onStop();

        LogTv.d(this, "asd onStop");
    }

    /**
     * The player is released with finaly=true, so no surface is recreated during teardown.
     */
    @SuppressLint("NewApi")
    @Override
    public void onDestroy() {
        unregisterReceiver(m_receiver);
        ReleasePlayer(true);
        unbindHud();
        if (m_surfaceView != null) {
            // Removing the callback keeps a later surfaceDestroyed from reaching this activity.
            m_surfaceView.getHolder().removeCallback(this);
        }

        super.onDestroy();
        LogTv.d(this, "asd onDestroy");
    }

    @Override
    public void showChannels() {
    }

    /**
     * Loads the saved position before the data source is set. An empty url skips the data source,
     * but prepareAsync is still called. Any failure logs, deletes the source file if it is a local
     * file, and returns false; both callers then call OnMarketFailure, which finishes the
     * activity.
     */
    protected Boolean startStream(String url) {
        loadPlaybackPosition();
        LogTv.d(TAG, "startStream '", url, "'", " mPlaybackPosition=", mPlayerData.mPlaybackPosition + " mSourceId=" + mPlayerData.mSourceId);

        try {
            if (!TextUtils.isEmpty(url)) {
                mIsBufferingSended = false;
                mIsComplete = false;
                final String u = Util.getUriScheme(url);
                if (TextUtils.isEmpty(u) || !u.contentEquals(ContentResolver.SCHEME_FILE)) {
                    // A missing scheme or any scheme other than file counts as a network source;
                    // rtsp is matched ignoring case, so "RTSP" also sets mIsRtsp.
                    mIsRtsp = !TextUtils.isEmpty(u) && u.compareToIgnoreCase("rtsp") == 0;
                    mIsLocalFile = false;
                } else {
                    mIsRtsp = false;
                    mIsLocalFile = true;
                }
                // The saved position, the preferred audio language and the source id are passed
                // together with the URL.
                m_player.setDataSourceAndSelect(
                        url, mPlayerData.mPlaybackPosition, PreferenceUtil.getAudioTrackDefaultLanguage(),
                        mPlayerData.mSourceId);
                loadSubtitles(url);
            }
            m_player.prepareAsync();
        } catch (Throwable e) {
            LogTv.e(this, e);
            // Only a file-scheme source reaches this branch, and its file is removed from disk
            // after the failure.
            if (mIsLocalFile) {
            	final String path = Uri.parse(url).getPath();
            	if (path != null) {
            		final File f = new File(path);
            		f.delete();
            	}
            }
            return false;
        }
        return true;
    }

    protected void loadSubtitles(String url) {

    }

    private int loadBandwidthSelection() {
        return PreferenceUtil.getBandwidthIndex();
    }

    public void playback(String href) {
        OnMarketPlay(href);
    }

    /**
     * The URL goes into mPlayerData before any check, so createPlayerIfNessesary can reuse it
     * later. An empty URL finishes the activity. If the surface already exists the stream starts
     * now; otherwise it waits in m_delayedUrl.
     */
    public void OnMarketPlay(String url) {


        mPlayerData.mUrl = url;
        if (TextUtils.isEmpty(url)) {
            OnMarketFailure(null, null);
        } else {
            try {

                if (m_player != null) {
                    // Thrown into the catch below, which only logs, so a second call while a
                    // player exists changes nothing except mPlayerData.mUrl.
                    throw (new Exception("Second player creation is not allowed!"));
                }
                m_player = createMediaPlayer();
                // The surface may not exist yet; surfaceCreated attaches it later.
                if (m_surfaceReady) {
                    m_player.setSurfaceView(m_surfaceView);
                    m_player.setScreenOnWhilePlaying(true);
                }
                m_player.setLooping(false);
                m_playerPrepared = false;
                m_bufferingComplete = false;
                if (m_surfaceReady) {
                    if (!startStream(url)) {
                        OnMarketFailure(null, null);
                        return;
                    }
                } else {
                    // surfaceCreated starts this URL once the surface exists.
                    m_delayedUrl = url;
                }

                // Clears the known video size and reloads the saved scale, so the view fills the
                // display until the first size callback.
                m_scaleController.OnSelectChannel();
                // Mute is applied here as well, because setModeAdvertisement may have run before
                // any player existed, when mute had no effect.
                if (mCurrentMode == 0) {
                    mute();
                }
            } catch (Exception e) {
                LogTv.e(this, e);
            }
        }
    }

    /**
     * OnMarketMessage, OnMarketGotAccountXml, OnMarketCompletePurchase and OnMarketFailure all end
     * in finish.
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
     * There are two paths. createPlayerIfNessesary rebuilds a released player (after a server
     * death or a forced switch) and returns true. Otherwise an existing player, made by
     * OnMarketPlay before the surface existed, gets the surface and its delayed URL. Any throwable
     * finishes the activity.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        LogTv.d(TAG, "surfaceCreated");
         try {
            m_surfaceReady = true;
            // A true result means the new player already has the surface and is preparing, so the
            // existing-player branch is skipped.
            if (!createPlayerIfNessesary()) {
                if (m_player != null) {
                    m_player.setSurfaceView(m_surfaceView);
                    m_player.setScreenOnWhilePlaying(true);
                    if (m_delayedUrl != null) {
                        if (!startStream(m_delayedUrl)) {
                            OnMarketFailure(null, null);
                        }
                        // Cleared even when starting fails, so a delayed URL is tried only once.
                        m_delayedUrl = null;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * The player is released with finaly=true because its surface is gone. mPlayerData keeps the
     * URL, so a later surfaceCreated can rebuild the player when mForceCreate or a server-died
     * error allows it.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogTv.d(TAG, "surfaceDestroyed");
        ReleasePlayer(true);
        m_surfaceReady = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogTv.d(TAG, "surfaceChanged (", width, ",", height, ") ", format);
    }

    /**
     * Resetting the error stops createPlayerIfNessesary from acting on an old server-died code.
     * Track info is read, the saved bandwidth index is reapplied, and a missing duration is filled
     * from the player.
     */
    public void prepare(final IMediaPlayer mediaPlayer) {
        m_playerPrepared = true;
        // Resets the last error.
        mPlayerData.mError = IMediaPlayer.MEDIA_ERROR_NONE;
        final TalneMexMediaPlayer mp = (TalneMexMediaPlayer) mediaPlayer;
        if (mp != null) {
            mTrackInfo = mp.getTracks();
        }
        if (mTrackInfo != null) {
            // The index saved by onChooseBandwidth is selected again on every preparation.
            onChooseBandwidth(loadBandwidthSelection());
        }
        if (mPlayerData.mVodDuration <= 0) {
            mPlayerData.mVodDuration = getVodDuration();
        }
        if (mHud != null) {
            mHud.onPrepared(mediaPlayer);
        }
        // The collector is built only for native players when player info is available; its
        // reference is not kept here.
        if (PlayerUtils.hasPlayerInfo() && PlayerUtils.isNative(m_player)) {
            new PlayerBandwidthCollector(this, R.id.fullscreen_main, m_player);
        }
    }

    /**
     * Playback resumes right after preparation.
     */
    @Override
    public void onPrepared(IMediaPlayer mediaPlayer) {
        prepare(mediaPlayer);
        m_player.resumeAsync();
    }

    /**
     * Rebuilds a player only when none exists, a URL is known, and either the last error was a
     * server death or mForceCreate is set; mForceCreate is used up here. It returns true only if
     * prepareAsync was reached; a failure while setting the source is logged and yields false.
     */
    private boolean createPlayerIfNessesary() {
        boolean created = false;
        // 100: the media server died
        if (m_player == null && !TextUtils.isEmpty(mPlayerData.mUrl)
                && ((mPlayerData.mError == MediaPlayer.MEDIA_ERROR_SERVER_DIED)
                        || mForceCreate)) {
            mForceCreate = false;
            m_player = createMediaPlayer();
            m_player.setSurfaceView(m_surfaceView);
            m_player.setScreenOnWhilePlaying(true);
            m_player.setLooping(false);
            try {
                loadPlaybackPosition();
                LogTv.i(TAG, "url=" + mPlayerData.mUrl + " mPlaybackPosition=" + mPlayerData.mPlaybackPosition);
                m_player.setDataSourceAndSelect(mPlayerData.mUrl, mPlayerData.mPlaybackPosition,
                        PreferenceUtil.getAudioTrackDefaultLanguage(),
                        mPlayerData.mSourceId);
                m_player.prepareAsync();
                created = true;
            } catch (Throwable e) {
                LogTv.e(this, e);
            }
        }
        return created;
    }

    /**
     * Each of stop, reset and release has its own try, so one failing call does not skip the rest.
     * Listeners are cleared afterwards so late callbacks stop reaching the activity. With
     * finaly=false the surface holder is recreated, which brings a new surfaceCreated; onError
     * uses this to rebuild after a server death.
     */
    public void ReleasePlayer(boolean finaly) {

        LogTv.d(this, ">> ReleasePlayer ", m_player, " is finalize: ", Boolean.valueOf(finaly));

        if (m_player != null) {
            // Duration and position are captured before stop, while the player can still report
            // them.
            if (isVodPlaying() && m_playerPrepared) {// it is VOD
                getVodDurationAndPosition();
            }
            LogTv.d(TAG, "RP: m_player.stop()");
            try {
                if (m_player.isPlaying()) {
                    m_player.stop();
                }
            } catch (Throwable e) {
            }
            try {
                m_player.reset();
            } catch (Throwable e) {
            }
            try {
                m_player.release();
            } catch (Throwable e) {
            }
            m_player.setOnVideoSizeChangedListener(null);
            m_player.setOnPreparedListener(null);
            m_player.setOnCompletionListener(null);
            m_player.setOnSeekCompleteListener(null);
            m_player.setOnBufferingUpdateListener(null);
            m_player.setOnErrorListener(null);
            m_player.setOnInfoListener(null);
            m_player = null;
            if (!finaly) {
                PlayerUtils.recreateSurfaceHolder(this, m_surfaceView, this);
            }
        }
        LogTv.d(this, "<< ReleasePlayer");
    }

    /**
     * Besides saving, savePlaybackPosition clears the source id and resets position and duration
     * to -1.
     */
    @Override
    public void onCompletion(IMediaPlayer mediaPlayer) {
        mIsComplete = true;
        savePlaybackPosition();
    }

    @Override
    public void onSeekComplete(IMediaPlayer mediaPlayer) {
        final VodControls vod = findFragmentByTag(FR_TAG_VOD_CONTROLS, VodControls.class);
        if (vod != null) {
            vod.onSeekComplete();
        }
    }

    /**
     * Before preparation any percent above 0 marks buffering complete, and the non-short-circuit
     * OR keeps an earlier true. After preparation it becomes true only once the player reports it
     * is playing. For example, before preparation, 0 leaves it false and 5 sets it true.
     */
    @Override
    public void onBufferingUpdate(IMediaPlayer mediaPlayer, int percent) {
        mIsBufferingSended = true;
        if (m_playerPrepared) {
            final boolean isPlaying = IsPlaying();
            if (!m_bufferingComplete && isPlaying) {
                m_bufferingComplete = true;
            }
        } else {
            m_bufferingComplete = (percent > 0) | m_bufferingComplete;
        }
        if (mHud != null) {
            mHud.onBufferingUpdate(mediaPlayer, percent);
        }
    }

    /**
     * Records the error code. A server death on a native player saves extra as the position and
     * releases with finaly=false; the recreated surface then rebuilds the player, because mError
     * still holds the server-died code. Every other case, including a server death on a non-native
     * player (which falls through to default), clears the URL so nothing is rebuilt, and finishes.
     */
    @Override
    public boolean onError(IMediaPlayer mediaPlayer, int what, int extra) {
        mPlayerData.mError = what;
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                LogTv.e(TAG,
                        "Media player was died in playback position=" + extra + " (msec) " + m_player);
                if (m_player != null && PlayerUtils.isNative(m_player)) {
                    mPlayerData.mPlaybackPosition = extra;
                    savePlaybackPosition();
                    ReleasePlayer(false);
                    break;
                }
            default: {
                mPlayerData.mUrl = null;
                OnMarketFailure(null, null);
            }
        }
        return true;
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {
        m_scaleController.onVideoSizeChanged(mp, width, height);
        if (mHud != null) {
            mHud.onVideoSizeChanged(mp, width, height);
        }
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        if (mHud != null) {
            mHud.onInfo(mp, what, extra);
        }
        return false;
    }

    @Override
    public void hideControls() {
        showSystemUi(false);
    }

    @Override
    public void showControls() {
        setModeActionBar(null);
    }

    /**
     * Converts a fraction of the maximum into whole steps, rounding half away from zero. With max
     * 15: diff 0.1 gives 1.5+0.5 = 2 steps, diff -0.1 gives -2, and diff 0.03 gives 0.95, which
     * truncates to 0, so nothing changes and false is returned.
     */
    @Override
    public boolean onVolumeChange(float diff, boolean needToShowUi) {
        final int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        final int dif = (diff < 0 ? ((int) (max * diff - 0.5f)) : ((int) (max * diff + 0.5f)));
        return onVolumeChange(dif, needToShowUi);
    }

    /**
     * Adds the step to the current music volume; the only clamp applied here is at zero.
     */
    private boolean onVolumeChange(int diff, boolean needToShowUi) {
        final int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int newVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (diff != 0) {
            newVolume += diff;
        }
        if (newVolume < 0) {
            newVolume = 0;
        }

        // The system volume panel appears only when output goes to a wired headset or Bluetooth
        // A2DP and the caller asked for UI.
        final boolean isHeadset = mAudioManager.isWiredHeadsetOn() || mAudioManager.isBluetoothA2dpOn();
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume,
                isHeadset && needToShowUi ? AudioManager.FLAG_SHOW_UI : 0);

        if (needToShowUi) {
            // 1: sound preference
            showPreferenceUi(1,
                    (float) mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / max);
        }
        // Reports whether a change was requested, not whether the volume actually moved.
        return diff != 0;
    }

    /**
     * The resulting brightness, between 0.01 and 1.0, is kept in the static field and shown in the
     * preference view.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public boolean onBrightnessChange(float diff) {
        final float result = changeBrightness(diff);
        saveBrightnesPreference(result);
        // 0: brightness preference
        showPreferenceUi(0, result);
        return diff != 0;
    }

    private void saveBrightnesPreference(float val) {
        sBrightness = val;
    }

    private void loadBrightnessPreference() {
        final float bright = sBrightness;
        if (!Float.isNaN(bright)) {
            final WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.screenBrightness = bright;
            getWindow().setAttributes(lp);
        }
    }

    /**
     * A negative window brightness means the window follows the system setting, so that setting is
     * read and scaled instead. For example, system 128 gives about 0.502, plus diff 0.1 gives
     * about 0.602. If the setting cannot be read, the negative value stays, and a small diff ends
     * at the 0.01 minimum; for example, -1 + 0.2 = -0.8 becomes 0.01.
     */
    private float changeBrightness(float diff) {
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        float curBrightness = lp.screenBrightness;
        if (curBrightness < 0) {
            try {
                curBrightness = Settings.System.getInt(getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS) / MAX_SYSTEM_BRIGHTNESS;
            } catch (Settings.SettingNotFoundException e) {
                LogTv.e(this, e);
            }
        }

        float newBrightness = curBrightness + diff;
        if (newBrightness > BRIGHTNESS_MAX) {
            newBrightness = BRIGHTNESS_MAX;
        }
        if (newBrightness < BRIGHTNESS_MIN) {
            newBrightness = BRIGHTNESS_MIN;
        }
        // The window is updated only when the clamped value differs.
        if (curBrightness != newBrightness) {
            lp.screenBrightness = newBrightness;
            getWindow().setAttributes(lp);
        }
        return newBrightness;
    }

    private void showPreferenceUi(int key, float res) {
        if (mPreferenceView != null) {
            mPreferenceView.show(key, res);
        }
    }

    /**
     * The dialog opens only while the player is playing and track info has been read; the activity
     * receives the choice through onChooseBandwidth.
     */
    private void selectBandwidth() {
        if (m_player != null && m_player.isPlaying()) {
            if (mTrackInfo != null) {
                final FragmentPlayerBandwidthChoiceList newFragment = FragmentPlayerBandwidthChoiceList
                        .newInstance(mTrackInfo, this);
                newFragment.show(getSupportFragmentManager(), FR_TAG_BANDWIDTH_SELECT);
            } else {
                LogTv.e(this, "Track info is null");
            }
        }
    }

    /**
     * Ignored once the activity is stopped. The mode changes only when the reported visibility
     * disagrees with isFullscreen.
     */
    @Override
    public void onTvSystemUiVisibilityChange(int newVisibility) {
        if (!isActivityStopped()) {
            final boolean isFullscreen = isFullscreen();
            // Any nonzero visibility value counts as fullscreen.
            final boolean newIsFullscreen = newVisibility != 0;
            LogTv.d(TAG, "onVisChange. old/new - ", isFullscreen, "/", newIsFullscreen);
            if (isFullscreen != newIsFullscreen) {
                if (newIsFullscreen) {
                    setModeFullscreen(null);
                } else {
                    setModeActionBar(null);
                }
            }
        }
    }

    @Override
    public void onSeekTo(int seekTo) {
        if (m_player != null) {
            m_player.seekToAsync(seekTo);
        }
    }

    @Override
    public void onVodPause() {
        if (m_player != null) {
            m_player.pauseAsync();
        }
    }

    @Override
    public void onVodPlay() {
        if (m_player != null) {
            m_player.resumeAsync();
        }
    }

    /**
     * Returns 0 on any failure, including when no player exists.
     */
    @Override
    public int getCurrentPosition() {
        int duration = 0;
        try {
            duration = m_player.getCurrentPosition();
        } catch (Throwable th) {
        }
        return duration;
    }

    @Override
    public int getVodDuration() {
        int duration = 0;
        try {
            duration = m_player.getDuration();
        } catch (Throwable th) {
        }
        return duration;
    }

    @Override
    public boolean isComplete() {
        return mIsComplete;
    }

    /**
     * Reports true only in mode 1 or 2, with the window fullscreen flag set and the action bar
     * hidden; every other mode reports false.
     */
    @Override
    public boolean isFullscreen() {
        boolean isFull = false;
        if (mCurrentMode == 2 || mCurrentMode == 1) {
            final int fullscreenFlag = getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN;
            if (fullscreenFlag != 0) {
                isFull = !getSupportActionBar().isShowing();
            }
        }
        return isFull;
    }

    /**
     * Because isFullscreen checks the mode, setModeActionBar calls this before leaving mode 2, and
     * setModeFullscreen calls it before entering mode 2. The fullscreen flag is added here but
     * cleared in ShowStatusBar.
     */
    protected void setFullscreen(boolean fullscreen) {
        final boolean isFullscreen = isFullscreen();
        LogTv.d(this, "set fullscreen - ", fullscreen, ". isFullscreen - ", isFullscreen);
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

    /**
     * Accepts only an index inside the track array. If the chosen entry is not video, the index is
     * shifted by the position of the first video track. For example, with tracks [audio, video],
     * index 0 becomes 1. The index is saved only after selection succeeds.
     */
    @Override
    public void onChooseBandwidth(int ind) {
        if (ind >= 0 && mTrackInfo != null && ind < mTrackInfo.length) {
            final TalneMexMediaPlayer.PlayerTrackInfo info = mTrackInfo[ind];
            // track type 1: video
            if (info.getTrackType() != 1) {
                // Counts the non-video tracks before the first video track and adds them to ind.
                int countNext = ind;
                for (final TalneMexMediaPlayer.PlayerTrackInfo trackInfo : mTrackInfo) {
                    if (trackInfo.getTrackType() == 1) {
                        break;
                    }
                    countNext++;
                }
                // No shift means the array starts with a video track, so the request is dropped
                // with a warning.
                if (countNext == ind) {
                    LogTv.w(this, "track isn't video");
                    return;
                }
                ind = countNext;
            }
            m_player.selectPlayerTrack(ind);
            PreferenceUtil.setBandwidthIndex(ind);
            LogTv.d(this, "Track selected with index " + ind);
        } else {
            LogTv.d(this, "index is out of bounds: ", ind);
        }
    }

    /**
     * Unmutes, clears the advertisement background when leaving mode 0 on platforms where the
     * action bar is transparent, removes the control fragment, and hides the bars.
     */
    @Override
    public void setModeFullscreen(Bundle b) {
        boolean needChangeResolution = true;
        LogTv.d(this, "set mode fullscreen. Current ", mCurrentMode, " m_advertState " , m_advertState);
        unmute();
        if (isActionBarTransparent()) {
            if (mCurrentMode == 0) {
                fillBackground(false);
            }
        }
        setContainerFragment(null, null);
        setFullscreen(true);
        // The video is resized only when entering mode 2 from another mode.
        needChangeResolution = mCurrentMode != 2;
        mCurrentMode = 2;
        if (needChangeResolution) {
            m_scaleController.ResizeVideoView();
        }
    }

    /**
     * Shows the action bar and a control fragment, but only when the mode is 2 or still UNDEFINED.
     */
    @Override
    public void setModeActionBar(Bundle b) {

        LogTv.d(this , "set mode actionBar. Current - ", mCurrentMode);
        // Modes 0, 1, 3 and 4 leave this call with no effect.
        if (mCurrentMode != 0 && mCurrentMode != 1 && mCurrentMode != 3 && mCurrentMode != 4) {
            supportInvalidateOptionsMenu();
            setFullscreen(false);
            mCurrentMode = 3;
            // The tutorial is shown once: the preference flag is set before its fragment is added.
            // After that, VOD controls appear when a duration is known, and the generic controls
            // otherwise.
            if (m_player != null && !PreferenceUtil.getBool("player_tutorial", false)) {
                PreferenceUtil.putBool("player_tutorial", true);
                setContainerFragment(BasePlayerTutorialControl.newInstance(), FR_TAG_CONTROLS_EMPTY);
            } else if (m_player != null && isVodPlaying()) {
                setContainerFragment(VodControls.newInstance(m_player), FR_TAG_VOD_CONTROLS);
            } else {
                setContainerFragment(BaseHidablePlayerControl.newInstance(), FR_TAG_CONTROLS_EMPTY);
            }
        }
    }

    @Override
    public void setModeChannelsList(Bundle b) {

        LogTv.d(this , "set mode channels list. Current - ", mCurrentMode);
        mCurrentMode = 4;
        unmute();
    }

    /**
     * Shows the advertisement background on transparent-action-bar platforms, leaves fullscreen,
     * and mutes; mute has no effect until a player exists.
     */
    @Override
    public void setModeAdvertisement(Bundle b) {

        LogTv.d(this , "set mode advertisement. Current - ", mCurrentMode);
        if (isActionBarTransparent()) {
            fillBackground(true);
        }
        if (isFullscreen()) {
            setFullscreen(false);
        }
        mCurrentMode = 0;
        mute();
    }

    /**
     * A null bundle is ignored; the URL is read from the "url" key.
     */
    @Override
    public void play(Bundle b) {

        LogTv.d(this, "Playback. Current state - ", mCurrentMode);
        if (b != null) {
            final String href = b.getString("url");
            playback(href);
        }
    }

    /**
     * mIsMuted makes mute and unmute act only on a state change, and both need an existing player.
     */
    public void unmute() {
        if (m_player != null && mIsMuted) {
            m_player.setVolume(1.0f, 1.0f);
            mIsMuted = false;
        }
    }

    public void mute() {
        if (m_player != null && !mIsMuted) {
            m_player.setVolume(0f, 0f);
            mIsMuted = true;
        }
    }

    /**
     * Setting mode 2 lets the next setModeActionBar pass its mode check.
     */
    protected void clearControlsBeforeClose() {
        mCurrentMode = 2;
    }

    /**
     * Players come from the application's factory and are immediately wired to this activity's
     * listeners.
     */
    protected TalneMexMediaPlayer createMediaPlayer() {
        final TalneMexMediaPlayer player = ApplicationBase.getInstance().createMediaPlayer();
        onMediaPlayerCreated(player);
        return player;
    }

    protected void onMediaPlayerCreated(TalneMexMediaPlayer player) {
        player.setOnVideoSizeChangedListener(this);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnSeekCompleteListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setOnErrorListener(this);
        player.setOnInfoListener(this);
        PlayerUtils.onSpbPlayerCreated(player);
    }

    /**
     * Acts only where the layout-stable flag exists and there is no hardware navigation bar; any
     * exception is swallowed.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void showSystemUi(final boolean isShow) {

        try {
            if (ApiHelper.HAS_VIEW_SYSTEM_UI_FLAG_LAYOUT_STABLE && !ApiHelper.HAS_HARDWARE_NAVIGATION_BAR) {
                LogTv.d(TAG, "showSystemUi - ", isShow);
                // The layout flags are set in both cases, so content keeps a stable full-screen
                // layout while the bars toggle.
                int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                if (!isShow) {
                    flag |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LOW_PROFILE;
                } else {
                    flag |= View.SYSTEM_UI_FLAG_VISIBLE;
                }
                findViewById(android.R.id.content).setSystemUiVisibility(flag);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Sets or clears STATUS_BAR_HIDDEN, and writes the visibility only when the flag value
     * actually changes.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void tabletStatusBar(boolean isFullscreen) {

        if (ApiHelper.HAS_SET_SYSTEM_UI_VISIBILITY && !ApiHelper.HAS_HARDWARE_NAVIGATION_BAR) {
            final View view = findViewById(android.R.id.content);
            final int flag = view.getSystemUiVisibility();
            final int newFlag = isFullscreen ? flag | View.STATUS_BAR_HIDDEN : flag & ~View.STATUS_BAR_HIDDEN;
            if (newFlag != flag) {
                view.setSystemUiVisibility(newFlag);
            }
        }
    }

    protected void HideStatusBar() {
        getSupportActionBar().hide();
    }

    /**
     * Clears the window fullscreen flag that setFullscreen(true) added, then shows the action bar.
     */
    protected void ShowStatusBar() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().show();
    }

    /**
     * Skipped while a video advertisement plays. A non-positive cached duration is refreshed from
     * the player.
     */
    protected void getVodDurationAndPosition() {
        if (!isVideoAdvPlaying()) {
            try {
                if (mPlayerData.mVodDuration <= 0) {
                    mPlayerData.mVodDuration = m_player.getDuration();
                }
                // The position is captured only for content with a positive duration, so a live
                // stream keeps the previous value.
                if (mPlayerData.mVodDuration > 0) {
                        mPlayerData.mPlaybackPosition = getCurrentPosition();
                }
                LogTv.d(TAG, "getVodDuration - ", mPlayerData.mVodDuration, " .Vod position - ", mPlayerData.mPlaybackPosition);
            } catch (Throwable th) {
                LogTv.e(TAG, "getVodDurationAndPosition ", th.getMessage());
            }
        }
    }

    protected boolean isVideoAdvPlaying() {
        return false;
    }

    /**
     * A positive duration counts as VOD. With no player the call throws, the error is logged, and
     * false is returned.
     */
    protected boolean isVodPlaying() {
        boolean isCorrectVod = false;
        try {
            isCorrectVod = m_player.getDuration() > 0;
        } catch (Throwable th) {
            LogTv.e(this, th);
        }
        return isCorrectVod;
    }

    protected boolean IsPlaying() {

        boolean result = false;

        if (m_player != null) {
            try {
                result = m_player.isPlaying();
            } catch (Throwable e) {
                LogTv.e(this, e);
            }
        }

        return result;
    }

    protected boolean isActionBarTransparent() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    protected void fillBackground(boolean isAdvert) {
        if (isAdvert) {
            ApiUtils.setBackground(findViewById(R.id.fullscreen_main_video),
                    getResources().getDrawable(R.color.advertisement_background));
        } else {
            ApiUtils.setBackground(findViewById(R.id.fullscreen_main_video), null);
        }
    }

    /**
     * Writes only when the position is 0 or more, the duration is positive and the source id is
     * non-empty. getSourceId returns null here, so nothing is written unless a subclass overrides
     * it.
     */
    protected void saveCurrentPlaybackPosition() {
        if (!isVideoAdvPlaying() && mPlayerData.mPlaybackPosition >= 0 && mPlayerData.mVodDuration > 0) {
            final String sourceID = getSourceId();
            if (sourceID != null && !TextUtils.isEmpty(sourceID)) {
                putPlaybackToStorage(sourceID, mPlayerData.mPlaybackPosition, mPlayerData.mVodDuration);
            }
        }
    }

    /**
     * After saving, the id, position and duration are reset so stale values are not reused;
     * loadPlaybackPosition fills them again.
     */
    protected void savePlaybackPosition() {
        saveCurrentPlaybackPosition();        
        LogTv.i(this, "savePlaybackPosition playback= " + mPlayerData.mPlaybackPosition + " duration= " + mPlayerData.mVodDuration);
        mPlayerData.mSourceId = null;
        mPlayerData.mPlaybackPosition = -1;
        mPlayerData.mVodDuration = -1;
    }

    /**
     * Runs only when a player exists. Without a source id the position becomes -1.
     */
    protected void loadPlaybackPosition() {
        if (!isVideoAdvPlaying()) {
            final String sourceID = getSourceId();
            if (m_player != null) {
                int playbackPosition = -1;
                if (sourceID != null) {
                    mPlayerData.mSourceId = sourceID;
                    playbackPosition = getPlaybackFromStorage(sourceID);
                }
                mPlayerData.mPlaybackPosition = playbackPosition;
            }
        }
    }

    /**
     * Storage hooks: the base class stores nothing, has no source id, and reports -1 for every
     * saved position.
     */
    protected void putPlaybackToStorage(String sourceID, int PlaybackPosition, int vodDuration) {

    }

    protected String getSourceId() {
        return null;
    }

    protected int getPlaybackFromStorage(String sourceID) {
        return -1;
    }

    protected boolean hasAudioTrackSelect() {
        boolean res = false;
        if (mTrackInfo != null) {
            for (final TalneMexMediaPlayer.PlayerTrackInfo info : mTrackInfo) {
                // track type 2: audio
                if (info.getTrackType() == 2) {
                    res = true;
                    break;
                }
            }
        }
        return res;
    }

    protected boolean hasBandwidthSelect() {
        boolean res = false;
        if (mTrackInfo != null) {
            for (final TalneMexMediaPlayer.PlayerTrackInfo info : mTrackInfo) {
                // track type 1: video
                if (info.getTrackType() == 1) {
                    res = true;
                    break;
                }
            }
        }
        return res;
    }

    @Override
    public void onCloseHUD() {
        ReleasePlayer(true);
    }

    @Override
    public void onReturnToApp() {
    }

    /**
     * Resets and then releases the given player, each step in its own try. Clearing the reference
     * makes a second run do nothing.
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
                } catch (Throwable th) {
                }
                try {
                    mPlayerToDestory.release();
                } catch (Throwable th) {
                }
                // Drops the reference after release.
                mPlayerToDestory = null;
            }
            LogTv.d(TAG, "<< DelayedPlayerDestoyer.run ");
        }

    }

    /**
     * Works out the video view size from the display size stored in preferences, the stream size
     * and a percentage scale. As a click listener, it toggles the scale.
     */
    protected class ScaleController implements IMediaPlayer.OnVideoSizeChangedListener, View.OnClickListener {
        private static final int DEFAULT_SCALE = 100;
        private static final String PREF_SCALE = "Scale";
        /**
         * Aspect ratios within 1% of the display ratio count as equal.
         */
        private final static float SCALE_PRECISION = 0.01f;
        public final SurfaceView m_videoView;
        public int m_videoHeight;
        public int m_videoWidth;
        public int m_displayWidth = 0;
        public int m_displayHeight = 0;
        /**
         * Scale in percent; 0 or less means the view fills the whole display.
         */
        public int m_scale;
        private View actionBarContextView;

        public ScaleController(final BaseSupportPlayerActivity parent) {
            actionBarContextView = Util.getActionBarContainer(parent);
            m_videoView = (SurfaceView) findViewById(R.id.fullscreen_main_video);
        }

        /**
         * Called for each new stream: the size stays unknown until onVideoSizeChanged, and the
         * saved scale defaults to 100.
         */
        public final void OnSelectChannel() {
            m_videoHeight = 0;
            m_videoWidth = 0;
            m_scale = PreferenceUtil.getInt(PREF_SCALE, DEFAULT_SCALE);
        }

        @Override
        public final void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {
            LogTv.d(TAG, "onVideoSizeChanged(", width, ",", height);
            m_videoWidth = width;
            m_videoHeight = height;
            ResizeVideoView();
        }

        @Override
        public final void onClick(View view) {
            SetScale(0);
        }

        /**
         * Acts as a toggle: if the current scale is 0 or less it becomes 100, otherwise it becomes
         * the argument. Callers pass 0, so 100 → 0 (fill) → 100. The result is saved.
         */
        public final void SetScale(int scale) {
            m_scale = m_scale <= 0 ? DEFAULT_SCALE : scale;
            ResizeVideoView();
            PreferenceUtil.setInt(PREF_SCALE, m_scale > 0 ? m_scale : 0);
        }

        /**
         * Forces fill-display without saving to preferences, and forgets the video size.
         */
        public final void SetScale0() {
            if (m_scale != 0) {
                m_scale = 0;
                m_videoHeight = 0;
                m_videoWidth = 0;
                ResizeVideoView();
            }
        }

        /**
         * Reapplies the saved scale and resizes only when it differs from the current one.
         */
        public void RestoreScale() {
             final int scalePref = PreferenceUtil.getInt(PREF_SCALE, DEFAULT_SCALE);
             if (m_scale != scalePref) {
                m_scale = scalePref;
                ResizeVideoView();
            }
        }

        /**
         * Float division by zero gives NaN for 0/0, so before any size is known the method reports
         * true. For example, a 1280x720 stream on a 1920x1080 display gives equal ratios, a
         * difference below 0.0178, and false. The display size comes from the last
         * ResizeVideoView.
         */
        public final boolean isScalable() {
            try {
                final float streamRatio = (float) m_videoWidth / m_videoHeight;
                final float displayRatio = (float) m_displayWidth / m_displayHeight;
                // A zero height with a non-zero width gives Infinity rather than NaN, so the
                // comparison still runs.
                if (!Float.isNaN(streamRatio) && !Float.isNaN(displayRatio)) {
                    final float precision = displayRatio * SCALE_PRECISION;
                    final float diffAbs = Math.abs(streamRatio - displayRatio);
                    return diffAbs > precision;
                }
            } catch (Throwable e) {
            }
            return true;
        }

        /**
         * Fits the stream inside the display while keeping its aspect ratio, then applies the
         * scale percent; with no size or no positive scale, the view stretches to the display.
         */
        public final void ResizeVideoView() {
            final Point p = Util.getDisplaySizeFromPreferences();
            LogTv.d(this, "resize video view. display size - ", p);
            m_displayWidth = p.x;
            m_displayHeight = p.y;
            final Rect actionBarRect = new Rect();
            final int width;
            final int height;
            if (m_scale > 0 && m_videoHeight > 0 && m_videoWidth > 0) {
                // Compares the two aspect ratios by cross-multiplying integers. For example,
                // display 1920x1080 and video 640x480: 921600 > 691200, so the height is limited:
                // width = 1080*640*100/(480*100) = 1440 and height = 1080.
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
            final FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) m_videoView.getLayoutParams();
            // Layout params are changed only when the size actually differs.
            if (layout.width != width || layout.height != height) {
                layout.width = width;
                layout.height = height;
                layout.gravity = Gravity.CENTER;
                // The left margin is half the spare width, 240 in the 1440-on-1920 example.
                layout.setMargins((m_displayWidth - width) / 2,
                        actionBarRect.bottom + (m_displayHeight - height) / 2, width, height);
                LogTv.d(this, "set layout params w = ", width, ". height = ", height);
                // runOnUiThread runs at once on the UI thread and posts otherwise, so resizes
                // triggered from player callbacks still update the view on the UI thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        m_videoView.setLayoutParams(layout);

                    }
                });
            }
        }
    }
}
