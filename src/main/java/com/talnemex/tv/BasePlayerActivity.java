/*
 * Hosts a full-screen video player that creates one IMediaPlayer per play request, binds it to a
 * SurfaceView and drives playback through a single-threaded scheduled executor. Playback starts
 * from play, playback or OnMarketPlay; if the surface is not ready yet the URL waits in
 * m_delayedUrl until surfaceCreated, and onPrepared then queues the resume worker, which starts
 * the player and applies any pending seek. Player callbacks, key presses and system UI visibility
 * changes move mCurrentMode between advertisement, fullscreen, action bar and channel-list states,
 * which decide muting, fragments and window flags. Volume and window brightness are changed and
 * shown through the preference fragment, and brightness is saved in activity preferences. Playback
 * position storage is left to subclasses through getSourceId and the storage hooks, which do
 * nothing here.
 */
package com.talnemex.tv;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.talnemex.baselib.R;
import com.talnemex.baselib.app.ApplicationBase;
import com.talnemex.baselib.app.BaseActivity;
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

public class BasePlayerActivity extends BaseActivity implements
		SurfaceHolder.Callback,
		TvSystemUiVisibilityController.OnTvSystemUiVisibilityChangeListener,
		IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener,
		IMediaPlayer.OnSeekCompleteListener,
		IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnErrorListener,
		IMediaPlayer.OnInfoListener,
		TvSystemUiVisibilityController.OnVolumeChangeListener,
		IMediaPlayer.OnVideoSizeChangedListener,
		VodControls.OnVodControlsListener, IPlayerActivityStates,
		TvSystemUiVisibilityController.OnBrightnessChangeListener {

	/**
	 * Nothing in this class reads this flag.
	 */
	private static final boolean delayedPlayerDestroy = false;
	protected static final String FR_TAG_VOD_CONTROLS = "vodContr";
	protected static final String FR_TAG_CONTROLS_EMPTY = "contrEmpty";

	public static final String KEY_CHANNEL_PLAYED = "chPl";
	/**
	 * Only declared here; the class itself never reads it.
	 */
	protected static final int MEDIA_INFO_VIDEO_RENDERING_START_v17 = 3;

	// porting constants
	protected static final int START_TO_PAUSE_TIMEOUT = 200;
	protected static final int RESUME_TIMEOUT = 250;
	/**
	 * Upper bound in milliseconds that onDestroy waits for queued player workers to stop before
	 * the player is released.
	 */
	private static final long MAX_STOP_PLAYER_TIMEOUT = 200;
	private static final int MSG_SEEK = 2;
	private static final int MSG_CHECK = 3;
	private static final int MSG_CONNECTION = 4;
	private static final int MSG_FINISH = 5;
	/**
	 * onError retries the stream while the incremented error count stays below this: the first and
	 * second errors restart the stream, and the third calls OnMarketFailure.
	 */
	private static final int ERRORS_MAX = 3;
	private static final String TAG = "BasePlayerActivity";
	private static final long DEFAULT_SECOND_HIDE_INTERVAL_MS = 1000;

	/**
	 * Stored in the activity's private preferences; once present, onResume reapplies it and
	 * onPause refreshes it.
	 */
	private static final String KEY_BRIGHTNESS_PREFERENCE = "key_brightness_preference_v2";

	private PlayerPreferenceFragment mPreferenceView;

	/**
	 * System brightness setting range top, used to map the setting to the 0..1 window brightness
	 * range; e.g. a setting of 128 gives about 0.502.
	 */
	private static final float MAX_SYSTEM_BRIGHTNESS = 255.0f;
	/**
	 * Clamp range for window brightness; the lower bound keeps the screen from being set fully
	 * dark.
	 */
	private static final float BRIGHTNESS_MIN = 0.01f, BRIGHTNESS_MAX = 1.0f;

	/**
	 * playback modes
	 */
	protected int mCurrentMode = -1;

	/**
	 * Read from the preview_width dimension in onCreate; the class itself does not use it further.
	 */
	protected int mPreviewWidth;

	protected boolean mIsBufferingSended;
	/**
	 * Set by the buffering, info and video size callbacks and cleared by startStream, so
	 * m_pauseWorker only pauses once the new stream has reported something.
	 */
	protected boolean mIsReadyForPause;

	/*
	 * porting vars
	 */
	protected boolean m_surfaceReady = false;
	protected boolean m_bufferingComplete = false;
	protected boolean m_playerPrepared = false;
	protected boolean m_playerDied = false;
	protected boolean m_streamStarted = false;

	/**
	 * Pending seek target in milliseconds; 0 or less means no seek, and the workers reset it to 0
	 * once the seek is issued.
	 */
	protected int m_seekTo = 0;
	protected int m_advertState;
	protected int m_errorsCount = 0;
	/**
	 * -1 means no known position; savePlaybackPosition resets it to -1 after each save attempt.
	 */
	protected int m_playbackPosition = -1;
	protected int m_vodDuration = -1;
	protected String m_lastSourceId = null;

	/**
	 * URL accepted by OnMarketPlay before the surface existed; surfaceCreated starts it and clears
	 * it.
	 */
	protected String m_delayedUrl;
	protected Bundle mLoadingData;
	protected boolean mIsRtsp = false;
	protected boolean mIsMuted = false;
	protected boolean mIsLocalFile = false;
	protected boolean mIsComplete = false;

	/*
	 * controls
	 */
	protected android.media.AudioManager mAudioManager;
	/*
	 * video
	 */
	protected ScaleController m_scaleController;

	/*
	 * player
	 */
	protected IMediaPlayer m_player;
	/**
	 * Kept so surfaceCreated can rebuild the player on the same URL after the media server died.
	 */
	private String mLastPlayedUrl;

	/**
	 * Pauses only when the player is playing and the stream has reported readiness; runs on
	 * m_executor so calls to the player stay off the UI thread.
	 */
	protected final Runnable m_pauseWorker = new Runnable() {
		@Override
		public void run() {
			if (m_player != null) {
				LogTv.d(TAG, "m_pauseWorker.run() " + m_player.isPlaying() + ","
						+ mIsReadyForPause);
				try {
					if (m_player.isPlaying() && mIsReadyForPause) {
						m_player.pause();
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Scheduled by m_seekWorker START_TO_PAUSE_TIMEOUT ms after a seek to restart playback;
	 * m_seekWorker clears m_seekTo before this runs, so this only seeks again when onSeekTo set a
	 * new target in between.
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
			} catch (Throwable f) {
				f.printStackTrace();
			}
		}
	};

	/**
	 * Starts playback and, if a seek is pending, queues m_seekWorker behind itself on the same
	 * single thread, so the seek always follows the start.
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
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Seeks, then schedules a delayed start so playback resumes once the seek has had time to take
	 * effect.
	 */
	protected final Runnable m_seekWorker = new Runnable() {
		@Override
		public void run() {
			try {
				LogTv.d(TAG, "m_seekWorker.run()");
				m_player.seekTo(m_seekTo);
				m_executor.schedule(m_startPauseWorker, START_TO_PAUSE_TIMEOUT,
						TimeUnit.MILLISECONDS);
				m_seekTo = 0;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	};

	protected final IntentFilter m_intentFilter = new IntentFilter();
	/**
	 * Single thread, so the pause, resume and seek workers run strictly in the order they are
	 * submitted or become due.
	 */
	protected final ScheduledExecutorService m_executor = Executors
			.newSingleThreadScheduledExecutor();
	protected final ExecutorService m_releaseExecutor = Executors
			.newSingleThreadExecutor();

	/**
	 * Turns screen-off and connectivity broadcasts into handler messages so finish always runs on
	 * the main thread; other actions are ignored.
	 */
	protected final BroadcastReceiver m_receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			int msgID;
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				msgID = MSG_FINISH;
			} else if (ConnectivityManager.CONNECTIVITY_ACTION
					.equals(action)) {
				msgID = MSG_CONNECTION;
			} else {
				return;
			}
			m_mainHandler.sendEmptyMessage(msgID);
		}
	};

	/**
	 * MSG_SEEK and MSG_CHECK are consumed without action; a connectivity change finishes the
	 * activity only when a network is reported and it is neither connected nor connecting, so a
	 * null network info leaves it running.
	 */
	protected final Handler m_mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SEEK:
			case MSG_CHECK:
				break;
			case MSG_FINISH:
				finish();
				break;
			case MSG_CONNECTION:
				NetworkInfo network = ApplicationBase.GetConnectedNetworkInfo();
				if (network != null && !network.isConnectedOrConnecting()) {
					finish();
				}
				break;
			default:
				super.handleMessage(msg);
			}

		}
	};

	/**
	 * *********************************************************************************************
	 * ******* activity rules for start and destroy
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Order matters below: the layout must be set before ScaleController is built, because its
		// field looks up the video SurfaceView on construction.
		super.onCreate(savedInstanceState);

		m_lastSourceId = null;

		mPreviewWidth = (int) getResources().getDimension(R.dimen.preview_width);

		// Devices without sensor-landscape support are locked to plain landscape.
		if (!ApiHelper.HAS_SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// switch screen on/off listener
		m_intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		// switch network connection on/off listener
		m_intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

		// Registered here and unregistered in onDestroy, so the two calls stay paired over the
		// activity lifetime.
		BasePlayerActivity.this.registerReceiver(m_receiver, m_intentFilter);

		// setup content view
		setContentView(R.layout.activity_player);

		setOnSystemUiVisibilityChangeListener();

		// setup listeners rules
		showSystemUi(false);

		// setup surfaceview rules
		m_scaleController = new ScaleController();
		// The holder callback drives player setup: surfaceCreated attaches or starts the player
		// and surfaceDestroyed releases it.
		SurfaceHolder holder = m_scaleController.m_videoView.getHolder();
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		holder.addCallback(this);

		// setup audio manager
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

		// A zero change reads the current music volume and writes it back unchanged, with no
		// indicator shown.
		onVolumeChange(0, false);

		View v = findViewById(R.id.content);
		Util.setFitsSystemWindows(v, false);

		mPreferenceView = findFragmentById(R.id.preference_view,
				PlayerPreferenceFragment.class);
	}

	protected void setContainerFragment(BaseFragment fr, String tag) {
		setContainerFragment(fr, tag, R.id.fullscreen_main_container);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setOnSystemUiVisibilityChangeListener() {
		if (ApiHelper.HAS_VIEW_SYSTEM_UI_FLAG_HIDE_NAVIGATION) {
			// system ui visibility change listener
			View player = findViewById(R.id.fullscreen_main_video);
			player.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

						private int mLastVisibility = 0;
						private final Handler mHandler = new Handler();
						private final Runnable mHideRunnable = new Runnable() {
							@Override
							public void run() {
								// Removing itself first keeps repeated postings from stacking up
								// before the bars are hidden.
								mHandler.removeCallbacks(this);
								showSystemUi(false);
							}
						};

						@Override
						public void onSystemUiVisibilityChange(int visibility) {
							// Any new visibility event cancels a pending hide so only the latest
							// state schedules one.
							mHandler.removeCallbacks(mHideRunnable);
							int mask = View.SYSTEM_UI_FLAG_LOW_PROFILE
									| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
									| View.SYSTEM_UI_FLAG_FULLSCREEN;
							visibility = visibility & mask;
							LogTv.d(TAG, "onSystemVisChange. old/new. "
									+ mLastVisibility + "/" + visibility);
							if (mLastVisibility > visibility) {
								setModeActionBar(null);
							} else if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
								mHandler.postDelayed(mHideRunnable,
										DEFAULT_SECOND_HIDE_INTERVAL_MS);
							}
							mLastVisibility = visibility;
						}

					});
		}
	}

	@Override
	protected void addNoUiFragments(FragmentManager fm) {
	}

	@Override
	protected void addUiFragments(FragmentManager fm) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.menu_scale);
		if (item != null) {
			if (m_scaleController.isScalable()) {
				item.setIcon(m_scaleController.m_scale > 0 ? R.drawable.ic_vidcontrol_fullscreen_off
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
		boolean res = true;
		int id = item.getItemId();
		// Scaling is only allowed in fullscreen or later modes; SetScale(0) switches between
		// fill-screen (0) and the default scale of 100.
		if (id == R.id.menu_scale) {
			if (mCurrentMode >= 2) {
				m_scaleController.SetScale(0);
				invalidateOptionsMenu();
			}
		} else {
			res = super.onOptionsItemSelected(item);
		}
		return res;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Volume key releases are reported as unhandled because onKeyDown already applied the
		// volume change.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			return false;
		default:
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LogTv.d(this, "onKeyDown " + keyCode + " : " + event);
		boolean res = true;
		// Volume keys step the music stream by one unit and show the volume indicator; DPAD left
		// and right open channels in mode 2 and otherwise fall through to the back key handling.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			onVolumeChange(1, true);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			onVolumeChange(-1, true);
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if (mCurrentMode == 2) {
				showChannels();
				break;
			}
			// outside of mode 2 handled like the back key
		case KeyEvent.KEYCODE_BACK:
			// With a hardware navigation bar, back from action bar or channel list (modes above 2)
			// returns to fullscreen instead of closing the activity.
			if (ApiHelper.HAS_HARDWARE_NAVIGATION_BAR
					&& mCurrentMode > 2) {
				setModeFullscreen(null);
				res = true;
			} else {
				finish();
			}
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			// Up, down and center reveal the action bar controls only from fullscreen mode 2; in
			// other modes they are left unhandled.
			if (mCurrentMode == 2) {
				setModeActionBar(null);
			} else {
				res = false;
			}
			break;
		default:
			res = false;
		}
		return res;
	}

	@Override
	protected void onPause() {
		// Captures the VOD position while the player is still alive so savePlaybackPosition can
		// store it before the activity is paused.
		if (m_player != null && isVodPlaying() && m_playerPrepared) {
			getVodDurationAndPosition();
		}
		savePlaybackPosition();
		// Brightness is only re-saved once the user has changed it at least once;
		// changeBrightness(0) just reads the current value, clamped.
		if (getPreferences(Context.MODE_PRIVATE).contains(
				KEY_BRIGHTNESS_PREFERENCE)) {
			float brightness = changeBrightness(0);
			saveBrightnesPreference(brightness);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadBrightnessPreference();
	}

	@Override
	public void onDestroy() {
		// Shutdown order: stop receiving broadcasts, stop the worker thread and wait up to
		// MAX_STOP_PLAYER_TIMEOUT ms, then release the player so queued workers do not run against
		// a released player.
		BasePlayerActivity.this.unregisterReceiver(m_receiver);
		m_executor.shutdownNow();
		try {
			m_executor.awaitTermination(MAX_STOP_PLAYER_TIMEOUT,
					TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the thread's interrupted state is kept for the code
			// above.
			Thread.currentThread().interrupt();
		}
		m_releaseExecutor.shutdownNow();
		ReleasePlayer(true);
		super.onDestroy();
	}

	@Override
	public void showChannels() {
	}

	/**
	 * Sets the data source for a non-empty URL and then always prepares asynchronously; an empty
	 * URL only re-prepares the current source, which is how onError restarts the stream. Returns
	 * false when any step throws.
	 */
	protected Boolean startStream(String url) {
		LogTv.d(TAG, "startStream '" + url + "' m_playbackPosition="
				+ m_playbackPosition);
		try {
			if (!TextUtils.isEmpty(url)) {
				mIsReadyForPause = false;
				mIsBufferingSended = false;
				mIsComplete = false;
				final String scheme = Util.getUriScheme(url);
				// Local files (scheme "file") are opened without a start offset; every other
				// scheme goes through setDataSourceSeek with the remembered position, and scheme
				// "rtsp" in any letter case sets mIsRtsp.
				if (!TextUtils.isEmpty(scheme)
						&& scheme.contentEquals(ContentResolver.SCHEME_FILE)) {
					mIsRtsp = false;
					mIsLocalFile = true;
					m_player.setDataSource(url);
				} else {
					mIsRtsp = !TextUtils.isEmpty(scheme)
							&& scheme.compareToIgnoreCase("rtsp") == 0;
					mIsLocalFile = false;
					m_player.setDataSourceSeek(url, m_playbackPosition);
				}
			}
			m_player.prepareAsync();
		} catch (Throwable e) {
			LogTv.e(TAG, "URL : " + url + ". Error: " + e);
			// A local file that fails to open is deleted from disk before reporting failure.
			if (mIsLocalFile && !TextUtils.isEmpty(url)) {
				String path = Uri.parse(url).getPath();
				if (path != null) {
					File f = new File(path);
					f.delete();
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * Start player stream from url
	 * 
	 * @param href
	 *            - link to stream
	 */
	public void playback(String href) {
		OnMarketPlay(href);
	}

	/**
	 * An empty URL fails right away and finishes the activity; a call while a player already
	 * exists throws inside the try and is only logged, so at most one player is active at a time.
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

				// Without a surface the player cannot be bound yet; surfaceCreated binds it and
				// starts m_delayedUrl.
				if (m_surfaceReady) {
					m_player.setSurfaceView(m_scaleController.m_videoView);
					m_player.setScreenOnWhilePlaying(true);
				}
				m_player.setLooping(false);
				// Each new stream gets a fresh error budget and cleared readiness flags before it
				// starts.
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
				m_scaleController.OnSelectChannel();

				// In advertisement mode the new stream starts muted.
				if (mCurrentMode == 0) {
					mute();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each of these market callbacks closes the player.
	 */
	public void OnMarketMessage(String message, String submessage, String error) {
		finish();
	}

	public void OnMarketGotAccountXml() {
		finish();
	}

	public void OnMarketCompletePurchase(boolean sucessed) {
		finish();
	}

	public void OnMarketFailure(String publicMessage, String failureReason) {
		LogTv.e(this, "On market failure. url - ", publicMessage, ". Message - ", failureReason);
		finish();
	}

	/**
	 * *********************************************************************************************
	 * ****** VIDEO PLAY CALLBACKS
	 * *********************************************************
	 */

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		LogTv.d(TAG, "surfaceCreated");

		try {
			m_surfaceReady = true;
			// m_playerDied is set only by onError for a native player, so this branch runs only
			// after that recovery path released the old player.
			if (m_player == null && m_playerDied
					&& !TextUtils.isEmpty(mLastPlayedUrl)) {
				m_player = createMediaPlayer();

				LogTv.i(TAG, "Has died media server, "
						+ "trying to restore media player...player="
						+ m_player);

				m_player.setSurfaceView(m_scaleController.m_videoView);
				m_player.setScreenOnWhilePlaying(true);
				try {
					LogTv.i(TAG, "url=" + mLastPlayedUrl
							+ " m_playbackPosition=" + m_playbackPosition);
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
		} catch (Throwable t) {
			t.printStackTrace();
			// Any failure while binding the surface closes the activity.
			finish();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		LogTv.d(TAG, "surfaceDestroyed");
		// During media server recovery the surface is cycled on purpose, so the player is neither
		// released nor the activity finished; otherwise losing the surface ends playback and the
		// activity.
		if (!m_playerDied) {
			ReleasePlayer(true);
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		LogTv.d(TAG, "surfaceChanged (" + width + "," + height + ") " + format);
	}

	@Override
	public void onPrepared(IMediaPlayer mediaplayer) {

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
	 * Tears the player down in order: record the VOD position, clear the source, stop if playing,
	 * reset and release, each guarded so one failing step does not skip the rest. When not final,
	 * the surface holder is cycled so a new surface can be created.
	 */
	public void ReleasePlayer(boolean finaly) {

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
				if (m_player.isPlaying())
					m_player.stop();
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

	@Override
	public void onCompletion(IMediaPlayer mp) {
		mIsComplete = true;
		savePlaybackPosition();
	}

	@Override
	public void onSeekComplete(IMediaPlayer mp) {
		VodControls controls = findFragmentByTag(FR_TAG_VOD_CONTROLS,
				VodControls.class);
		if (controls != null) {
			controls.onSeekComplete();
		}
	}

	@Override
	public void onBufferingUpdate(IMediaPlayer mp, int percent) {
		mIsReadyForPause = true;
		mIsBufferingSended = true;
		if (m_playerPrepared) {
			final boolean isPlaying = IsPlaying();

			if (!m_bufferingComplete && isPlaying) {
				m_bufferingComplete = true;
			}
		} else {
			m_bufferingComplete |= percent > 0;
		}
	}

	@Override
	public boolean onError(IMediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			LogTv.e(TAG, "Media player was died in playback position="
					+ extra + " (msec) " + m_player + " m_errorsCount: "
					+ m_errorsCount);

			// A native player whose media server died is released and the surface callback removed
			// and added again around a visibility change, so surfaceCreated can rebuild the
			// player; a non-native player falls through to the retry logic below.
			if (m_player != null && m_player.isNative()) {
				// mark player as died
				m_playerDied = true;
				m_playbackPosition = extra;
				savePlaybackPosition();

				ReleasePlayer(true);
				m_player = null;
				SurfaceHolder holder = m_scaleController.m_videoView
						.getHolder();
				m_scaleController.m_videoView.setVisibility(View.INVISIBLE);
				holder.removeCallback(this);
				holder.addCallback(this);
				m_scaleController.m_videoView.setVisibility(View.VISIBLE);
				System.gc();
				break;
			}

		default:
			// Retries re-prepare the existing source through startStream(null); once m_errorsCount
			// reaches ERRORS_MAX, or when no player exists, the activity finishes.
			if (++m_errorsCount < ERRORS_MAX && m_player != null) {
				// try to restart player

				try {
					if (m_player.isPlaying()) {
						m_player.stop();
					}
				} catch (Throwable t) {
				}

				// start stream
				if (!startStream(null)) {
					OnMarketFailure(null, null);
				}
			} else {
				OnMarketFailure(null, null);
			}
			break;
		}
		return true;
	}

	@Override
	public void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {
		mIsReadyForPause = true;
		m_scaleController.onVideoSizeChanged(mp, width, height);
	}

	@Override
	public boolean onInfo(IMediaPlayer mp, int what, int extra) {
		// Returning false leaves the info event to any other handling; the only effect here is
		// allowing pauses.
		mIsReadyForPause = true;
		return false;
	}

	@Override
	public boolean onVolumeChange(float diff, boolean needToShowUi) {
		final int max = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int dif;
		if (diff < 0) {
			dif = (int) (max * diff - 0.5f);
		} else {
			dif = (int) (max * diff + 0.5f);
		}
		return onVolumeChange(dif, needToShowUi);
	}

	/**
	 * Adds diff steps to the current music volume, clamps negative results to 0, and shows the
	 * indicator as a 0..1 fraction of the maximum read back after setting; returns whether any
	 * change was requested.
	 */
	private boolean onVolumeChange(int diff, boolean needToShowUi) {
		final int max = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int newVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (diff != 0) {
			newVolume += diff;
		}

		if (newVolume < 0)
			newVolume = 0;

		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);

		if (needToShowUi) {
			// 1 - volume indicator
			showPreferenceUi(1,
					mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
							/ (float) max);
		}

		return diff != 0;
	}

	@Override
	public boolean onBrightnessChange(float diff) {
		final float result = changeBrightness(diff);
		saveBrightnesPreference(result);
		// 0 - brightness indicator
		showPreferenceUi(0, result);
		return diff != 0;
	}

	private void saveBrightnesPreference(float result) {
		SharedPreferences p = getPreferences(Context.MODE_PRIVATE);
		// Each written value is applied again by loadBrightnessPreference once the key exists.
		p.edit().putFloat(KEY_BRIGHTNESS_PREFERENCE, result).commit();
	}

	private void loadBrightnessPreference() {
		SharedPreferences p = getPreferences(Context.MODE_PRIVATE);
		if (p.contains(KEY_BRIGHTNESS_PREFERENCE)) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// The default of 0.5 is not used in practice, because this runs only after contains
			// has found the key.
			lp.screenBrightness = p.getFloat(KEY_BRIGHTNESS_PREFERENCE, 0.5f);
			getWindow().setAttributes(lp);
		}
	}

	/**
	 * Returns the new window brightness after adding diff and clamping to 0.01..1. A negative
	 * window value means the window follows the system, so the system setting is read instead,
	 * e.g. 204 / 255 = 0.8; with diff 0.3 the result is clamped to 1.0. The window is updated only
	 * when the value actually changes.
	 */
	private float changeBrightness(float diff) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		float current = lp.screenBrightness;

		if (current < 0) {
			try {
				current = Settings.System.getInt(getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS)
						/ MAX_SYSTEM_BRIGHTNESS;
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}
		}

		float result = current;
		result += diff;

		if (result > BRIGHTNESS_MAX)
			result = BRIGHTNESS_MAX;
		if (result < BRIGHTNESS_MIN)
			result = BRIGHTNESS_MIN;

		if (current != result) {
			lp.screenBrightness = result;
			getWindow().setAttributes(lp);
		}
		return result;
	}

	/**
	 * key selects the indicator (0 brightness, 1 volume) and diff is the absolute 0..1 level to
	 * show, not a change; nothing is shown if the preference fragment was not found.
	 */
	private void showPreferenceUi(int key, float diff) {
		if (mPreferenceView != null) {
			mPreferenceView.show(key, diff);
		}
	}

	/**
	 * *********************************************************************************************
	 * ** modes routines. Modes: 0 - advertisement, 1 and 2 - fullscreen,
	 * 3 - action bar controls, 4 - channels list
	 */
	@Override
	public void onTvSystemUiVisibilityChange(int visibility) {
		// Non-zero visibility means fullscreen is wanted; the mode is switched only if it differs
		// from the current fullscreen state.
		if (!isActivityStopped()) {
			boolean cur = isFullscreen();
			boolean newFS = visibility != 0;
			LogTv.d(TAG, "onVisChange. old/new - " + cur + "/" + newFS);
			if (cur != newFS) {
				if (newFS) {
					setModeFullscreen(null);
				} else {
					setModeActionBar(null);
				}
			}
		}
	}

	@Override
	public void onSeekTo(int msec) {
		m_seekTo = msec;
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

	@Override
	public int getCurrentPosition() {
		int pos = 0;
		try {
			pos = m_player.getCurrentPosition();
		} catch (Throwable t) {
		}
		return pos;
	}

	@Override
	public int getVodDuration() {
		int dur = 0;
		try {
			dur = m_player.getDuration();
		} catch (Throwable t) {
		}
		return dur;
	}

	@Override
	public boolean isComplete() {
		return mIsComplete;
	}

	@Override
	public boolean isFullscreen() {
		boolean res = false;
		if (mCurrentMode == 2
				|| mCurrentMode == 1) {
			int visibility = getWindow().getAttributes().flags;
			if ((visibility & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
				res = !getActionBarHelper().isVisible();
			}
		}
		return res;
	}

	/**
	 * Acts only on a real change; entering fullscreen sets the window flag and hides the action
	 * bar, leaving clears the flag and shows it, and both toggle the low profile flag.
	 */
	protected void setFullscreen(boolean fullscreen) {
		boolean isFS = isFullscreen();

		LogTv.d(TAG, "vvv set fullscreen - " + fullscreen + ". isFullscreen - " + isFS);

		if (fullscreen != isFS) {
			if (fullscreen) {
				getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				HideStatusBar();
			} else {
				ShowStatusBar();
			}
			tabletStatusBar(fullscreen);
		}
	}

	@Override
	public void setModeFullscreen(Bundle data) {
		LogTv.d(this, "set mode fullscreen. Current ", mCurrentMode,
				" m_advertState ", m_advertState);
		// Leaving advertisement mode restores sound and removes the advertisement background; the
		// container fragment is cleared before going fullscreen.
		unmute();

		if (isActionBarTransparent()) {
			if (mCurrentMode == 0) {
				fillBackground(false);
			}
		}
		setContainerFragment(null, null);
		setFullscreen(true);

		// The video view is resized only when entering mode 2, not on repeated calls.
		if (mCurrentMode != 2) {
			m_scaleController.ResizeVideoView();
		}
		mCurrentMode = 2;
	}

	@Override
	public void setModeActionBar(Bundle data) {
		LogTv.d(this, "set mode actionBar. Current - ", mCurrentMode);
		// Only acts from the initial mode -1 or fullscreen mode 2; VOD streams (duration above 0)
		// get seek controls, others get the empty hidable control.
		if (mCurrentMode != 0
				&& mCurrentMode != 1
				&& mCurrentMode != 3
				&& mCurrentMode != 4) {
			getActionBarHelper().invalidateOptionsMenu();
			setFullscreen(false);
			mCurrentMode = 3;
			if (m_player != null && isVodPlaying()) {
				setContainerFragment(VodControls.newInstance(m_player),
						FR_TAG_VOD_CONTROLS);
			} else {
				setContainerFragment(BaseHidablePlayerControl.newInstance(),
						FR_TAG_CONTROLS_EMPTY);
			}
		}
	}

	@Override
	public void setModeChannelsList(Bundle data) {
		LogTv.d(this, "set mode channels list. Current - ", mCurrentMode);
		mCurrentMode = 4;
		unmute();
	}

	@Override
	public void setModeAdvertisement(Bundle data) {
		LogTv.d(this, "set mode advertisement. Current - ", mCurrentMode);
		// Advertisement mode fills the video background, leaves fullscreen and mutes the player.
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
		// Expects the stream link under the "url" key; a null bundle is ignored.
		if (data != null) {
			String href = data.getString("url");
			playback(href);
		}
	}

	/**
	 * Player controls
	 */
	public void unmute() {
		// mIsMuted keeps the volume call from repeating; without a player nothing changes, so a
		// stream created later starts at full volume unless OnMarketPlay mutes it in mode 0.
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
	 * Sizes the SurfaceView from the video size, display size and a persisted percentage scale,
	 * where 0 or less fills the whole display and 100 fits the video's aspect ratio inside it.
	 */
	protected class ScaleController implements
			IMediaPlayer.OnVideoSizeChangedListener, View.OnClickListener {

		private static final int DEFAULT_SCALE = 100;
		private static final float SCALE_PRECISION = 0.01f;
		private static final String PREF_SCALE = "Scale";

		public final SurfaceView m_videoView = (SurfaceView) findViewById(R.id.fullscreen_main_video);
		public int m_scale, m_videoWidth, m_videoHeight;
		public int m_displayWidth = 0;
		public int m_displayHeight = 0;

		/**
		 * Clearing the video size makes ResizeVideoView fill the screen until the new stream
		 * reports its size.
		 */
		public final void OnSelectChannel() {
			m_videoWidth = 0;
			m_videoHeight = 0;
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
		public final void onClick(View v) {
			SetScale(0);
		}

		/**
		 * Switches between fill-screen and the default: when the current scale is 0 or less it
		 * becomes 100, otherwise it takes the given value; the result is stored in preferences.
		 */
		public final void SetScale(int scale) {
			m_scale = m_scale <= 0 ? DEFAULT_SCALE : scale;
			ResizeVideoView();
			PreferenceUtil.setInt(PREF_SCALE, m_scale > 0 ? m_scale : 0);
		}

		public final void SetScale0() {
			if (m_scale != 0) {
				m_scale = 0;
				ResizeVideoView();
			}
		}

		public final void RestoreScale() {
			int scale = PreferenceUtil.getInt(PREF_SCALE, DEFAULT_SCALE);
			if (m_scale != scale) {
				m_scale = scale;
				ResizeVideoView();
			}
		}

		/**
		 * Unknown sizes count as scalable: a 0 by 0 video gives 0/0 = NaN. A 1280x720 video on a
		 * 1920x1080 display gives equal ratios of about 1.778, so it is not scalable; ratios
		 * differing by more than 1% are.
		 */
		public final boolean isScalable() {
			boolean res;
			try {
				float q0 = m_videoWidth / (float) m_videoHeight;
				float q1 = m_displayWidth / (float) m_displayHeight;
				res = Float.isNaN(q0) || Float.isNaN(q1)
						|| Math.abs(q0 - q1) > q1 * SCALE_PRECISION;
			} catch (Throwable t) {
				res = true;
			}
			return res;
		}

		/**
		 * The display size comes from preferences, or from the window manager when that has a zero
		 * side, and is taken as landscape. The stored display size only ever grows. Example:
		 * display 1920x1080, video 640x480, scale 100: 1920*480 = 921600 exceeds 640*1080 =
		 * 691200, so it fits to height and gives 1080*640*100/(480*100) = 1440 by 1080.
		 */
		public final void ResizeVideoView() {
			Point sz = Util.getDisplaySizeFromPreferences();
			if (sz.x == 0 || sz.y == 0) {
				sz = Util.getDisplaySize(getWindowManager());
			}
			int displayWidth = Math.max(sz.x, sz.y);
			int displayHeight = Math.min(sz.x, sz.y);

			if (m_displayHeight < displayHeight) {
				m_displayHeight = displayHeight;
			}

			if (m_displayWidth < displayWidth) {
				m_displayWidth = displayWidth;
			}

			int w, h;
			if (m_scale <= 0 || m_videoHeight <= 0 || m_videoWidth <= 0) {
				// no scale or no video stream, so fill the screen without
				// scaling
				w = m_displayWidth;
				h = m_displayHeight;
			} else if (m_displayWidth * m_videoHeight > m_videoWidth
					* m_displayHeight) {
				// video stream is narrower than screen, so fit to height
				w = m_displayHeight * m_videoWidth * m_scale
						/ (m_videoHeight * 100);
				h = m_displayHeight * m_scale / 100;
			} else {
				// video stream is wider than screen, so fit to width
				w = m_displayWidth * m_scale / 100;
				h = m_displayWidth * m_videoHeight * m_scale
						/ (m_videoWidth * 100);
			}

			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) m_videoView
					.getLayoutParams();
			// Layout params are written only on a real change, so no relayout is triggered for an
			// unchanged size.
			if (lp.width != w || lp.height != h) {
				lp.width = w;
				lp.height = h;
				m_videoView.setLayoutParams(lp);
			}
		}
	}

	/**
	 * Every player, including the one rebuilt after a media server death, goes through
	 * onMediaPlayerCreated so this activity receives all its callbacks.
	 */
	protected IMediaPlayer createMediaPlayer() {
		TalneMexMediaPlayer player = ApplicationBase.getInstance()
				.createMediaPlayer();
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
		// A newly wired player is never considered died, which ends the recovery state from
		// onError.
		m_playerDied = false;
		player.setMediaPlayerStatisticsListener(ApplicationBase.getInstance()
				.getStatisticManager());

		if (LogTv.isLogEnabled()) {
			player.addMediaPlayerEventsListener(new MediaPlayerEventsLogger());
		}
	}

	/*************************************************************************/

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	protected void showSystemUi(boolean show) {
		try {
			// Only on devices that support stable layout flags and have no hardware navigation
			// bar; hiding adds low profile, hidden navigation and fullscreen on top of the layout
			// flags, and any exception is ignored.
			if (ApiHelper.HAS_VIEW_SYSTEM_UI_FLAG_LAYOUT_STABLE
					&& !ApiHelper.HAS_HARDWARE_NAVIGATION_BAR) {

				LogTv.d(TAG, "showSystemUi - " + show);
				int visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
				if (!show) {
					visibility = visibility | View.SYSTEM_UI_FLAG_LOW_PROFILE
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN;
				} else {
					visibility = visibility | (View.SYSTEM_UI_FLAG_VISIBLE);
				}

				findViewById(android.R.id.content).setSystemUiVisibility(
						visibility);
			}
		} catch (Exception e) {
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void tabletStatusBar(boolean hide) {
		// Writes the visibility only when the low profile bit actually changes.
		if (ApiHelper.HAS_SET_SYSTEM_UI_VISIBILITY
				&& !ApiHelper.HAS_HARDWARE_NAVIGATION_BAR) {
			View v = findViewById(android.R.id.content);
			int visibility = v.getSystemUiVisibility();
			if (hide) {
				visibility |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
			} else {
				visibility &= ~View.SYSTEM_UI_FLAG_LOW_PROFILE;
			}
			if (visibility != v.getSystemUiVisibility()) {
				v.setSystemUiVisibility(visibility);
			}
		}
	}

	protected void HideStatusBar() {
		getActionBarHelper().hide();
	}

	protected void ShowStatusBar() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getActionBarHelper().show();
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
	 * Skipped while an advertisement video plays; the duration is read once and cached, and the
	 * position is taken only for streams with a positive duration.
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
			} catch (Throwable e) {
				LogTv.e(TAG, "getVodDurationAndPosition " + e.getMessage());
			}
		}
	}

	protected boolean isVideoAdvPlaying() {
		return false;
	}

	/**
	 * A positive duration means VOD; a missing player throws and is treated as not VOD.
	 */
	protected boolean isVodPlaying() {
		boolean res = false;
		try {
			res = m_player.getDuration() > 0;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return res;
	}

	protected boolean IsPlaying() {
		boolean res = false;
		if (m_player != null) {
			try {
				res = m_player.isPlaying();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		return res;
	}

	protected boolean isActionBarTransparent() {
		return Build.VERSION.SDK_INT >= 14;
	}

	protected void fillBackground(boolean show) {
		if (show) {
			ApiUtils.setBackground(findViewById(R.id.fullscreen_main_video),
					getResources().getDrawable(R.color.advertisement_background));
		} else {
			ApiUtils.setBackground(findViewById(R.id.fullscreen_main_video),
					null);
		}
	}

	/**
	 * Saves only a known position (0 or more) of a stream with a duration under a non-empty source
	 * id; the base getSourceId returns null, so nothing is saved unless a subclass supplies one.
	 */
	protected void saveCurrentPlaybackPosition() {
		if (!isVideoAdvPlaying() && m_playbackPosition >= 0
				&& m_vodDuration > 0) {
			String sourceID = getSourceId();
			if (sourceID != null && !TextUtils.isEmpty(sourceID)) {
				putPlaybackToStorage(sourceID, m_playbackPosition,
						m_vodDuration);
			}
		}
	}

	/**
	 * Clears position, duration and source id after each save attempt, so a later call stores
	 * nothing until new values are captured.
	 */
	protected void savePlaybackPosition() {
		saveCurrentPlaybackPosition();
		LogTv.i(this, "savePlaybackPosition playback= " + m_playbackPosition
				+ " duration= " + m_vodDuration);
		m_lastSourceId = null;
		m_playbackPosition = -1;
		m_vodDuration = -1;
	}

	/**
	 * getPlaybackFromStorage returns -1 in this class, which is not above 0, so no resume seek
	 * happens unless a subclass returns a stored position.
	 */
	protected void loadPlaybackPosition() {
		if (!isVideoAdvPlaying()) {
			m_seekTo = 0;
			String sourceId = getSourceId();
			if (sourceId != null) {
				m_lastSourceId = sourceId;
				m_seekTo = getPlaybackFromStorage(sourceId);
			}
		}
	}

	protected void putPlaybackToStorage(String sourceId, int currentPosition,
			int duration) {

	}

	protected String getSourceId() {
		return null;
	}

	protected int getPlaybackFromStorage(String sourceID) {
		return -1;
	}

	/**
	 * Resets and releases one given player at most once; the reference is cleared afterwards, so
	 * running it again does nothing.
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
