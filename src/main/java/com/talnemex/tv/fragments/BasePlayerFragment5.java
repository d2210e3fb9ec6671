/*
 * Hosts a fullscreen video surface and drives a pluggable media player through it, forwarding
 * player events to the hosting activity through PlayerEventsListener. playback creates the player
 * and either starts the stream at once or parks the URL until surfaceCreated fires; onPrepared
 * then queues a start on a single background scheduler, which also runs seek, pause and resume
 * work in submission order. Shared flags such as m_surfaceReady, m_playerPrepared and m_playerDied
 * coordinate these callbacks. m_playbackPosition carries the position across a media server death
 * so surfaceCreated can rebuild the player and continue. The inner ScaleController sizes the
 * surface view from the video's aspect ratio and a stored percentage scale.
 */
package com.talnemex.tv.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.talnemex.baselib.R;
import com.talnemex.baselib.app.ApplicationBase;
import com.talnemex.baselib.fragment.BaseFragment;
import com.talnemex.tv.player.IMediaPlayer;
import com.talnemex.utils.ApiUtils;
import com.talnemex.utils.FileUtil;
import com.talnemex.utils.LogTv;
import com.talnemex.utils.PreferenceUtil;
import com.talnemex.utils.Util;

import java.io.RandomAccessFile;
import java.net.URI;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BasePlayerFragment5 extends BaseFragment implements SurfaceHolder.Callback,
    IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnSeekCompleteListener,
    IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener,
    IMediaPlayer.OnVideoSizeChangedListener {

    protected static final String FR_TAG_VOD_CONTROLS = "vodContr";
    protected static final String FR_TAG_CONTROLS_EMPTY = "contrEmpty";
    protected static final int MEDIA_INFO_VIDEO_RENDERING_START_v17 = 3;

    public static final String KEY_CHANNEL_PLAYED = "chPl";
    private static final String TAG = "PlayerFragment";

    //region Private members
    private static final String KEY_BRIGHTNESS_PREFERENCE = "key_brightness_preference";
    /**
     * Delay in milliseconds between the seek in m_seekWorker and the restart that
     * m_startPauseWorker performs.
     */
    protected static final int START_TO_PAUSE_TIMEOUT = 200;
    protected static final int RESUME_TIMEOUT = 250;
    /**
     * onError pre-increments m_errorsCount and retries only while it stays below this: errors one
     * and two re-prepare, and the third is reported. playback resets the count.
     */
    private static final int ERRORS_MAX = 3;
    private static final long MAX_STOP_PLAYER_TIMEOUT = 200L;
    private static final boolean delayedPlayerDestroy = false;
    private PlayerPreferenceFragment mPreferenceView;
    /**
     * Kept so surfaceCreated can reopen the same stream after the media server dies.
     */
    private String mLastPlayedUrl;
    //endregion

    //region Protected-public members
    protected ScaleController m_scaleController;
    protected boolean m_surfaceReady = false;
    protected boolean m_bufferingComplete = false;
    protected boolean m_playerPrepared = false;
    protected boolean m_playerDied = false;
    protected boolean m_streamStarted = false;
    /**
     * Pending seek target in milliseconds; 0 means none, and the workers clear it after use.
     */
    protected int m_seekTo = 0;
    protected int m_errorsCount = 0;
    /**
     * Start position handed to setDataSourceSeek, -1 while unknown. It is filled from the error
     * extra on server death or by getDurationAndPosition when a VOD player is released.
     */
    protected int m_playbackPosition = -1;
    /**
     * Stays at -1 until a positive duration is read; a positive value marks the stream as VOD.
     */
    protected int m_vodDuration = -1;
    protected String m_lastSourceId = null;
    protected IMediaPlayer m_player;
    protected boolean mIsBufferingSended;
    protected boolean mIsRtsp = false;
    /**
     * URL parked by playback while no surface exists; surfaceCreated consumes it once.
     */
    protected String m_delayedUrl;
    protected boolean mIsMuted = false;
    //endregion

    //region Runnables
    protected final Runnable m_pauseWorker = new Runnable() {
        @Override
        public void run() {
            // Pausing waits until a buffering, info or size callback has set mIsReadyForPause,
            // because startStream clears it for each new stream.
            if (m_player != null) {
                LogTv.d(TAG, "m_pauseWorker.run() " + m_player.isPlaying() + "," + mIsReadyForPause);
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
     * Starts playback and applies any pending seek. When scheduled by m_seekWorker, m_seekTo has
     * already been cleared, so only start runs unless a newer target was stored meanwhile.
     */
    protected final Runnable m_startPauseWorker = new Runnable() {
        @Override
        public void run() {
            LogTv.d(TAG, "m_startPauseWorker.run()");
            try {
                m_player.start();
                if (m_seekTo > 0) {
                    m_player.seekTo(m_seekTo);
                    m_seekTo = 0;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Runs on the executor after onPrepared or resume(). A pending seek is run inline on the same
     * thread, which schedules another start 200 ms later.
     */
    protected final Runnable m_resumeWorker = new Runnable() {
        @Override
        public void run() {
            LogTv.d(TAG, "m_resumeWorker.run()");
            try {
                m_player.start();
                m_streamStarted = true;
                if (m_seekTo > 0) {
                    m_seekWorker.run();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Seeks first, then schedules the restart after START_TO_PAUSE_TIMEOUT. Because m_executor has
     * a single thread, this delayed start is ordered with the other queued workers.
     */
    protected final Runnable m_seekWorker = new Runnable() {
        @Override
        public void run() {
            try {

                LogTv.d(TAG, "m_seekWorker.run()");
                m_player.seekTo(m_seekTo);
                m_executor.schedule(m_startPauseWorker, START_TO_PAUSE_TIMEOUT, TimeUnit.MILLISECONDS);
                m_seekTo = 0;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };
    //endregion

    protected boolean mIsReadyForPause;

    // Background tasks
    protected final ScheduledExecutorService m_executor = Executors.newSingleThreadScheduledExecutor();
    protected final ExecutorService m_releaseExecutor = Executors.newSingleThreadExecutor();

    /**
     * Obtained from the activity in onAttach. Every notification checks it for null, so the
     * fragment also works without a listener.
     */
    protected PlayerEventsListener mPlayerListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mPlayerListener = castActivity(PlayerEventsListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fullscreen_player, container, false);

        // Clearing the source id and registering this fragment as the holder callback lets
        // surfaceCreated and surfaceDestroyed attach and release the player.
        m_lastSourceId = null;
        m_scaleController = new ScaleController(view);

        final SurfaceHolder holder = m_scaleController.m_videoView.getHolder();
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holder.addCallback(this);

        return view;
    }

    @Override
    public void onDestroy() {
        // The player is released before shutdownNow drops any still-queued seek, pause or resume
        // work.
        ReleasePlayer(true);
        m_executor.shutdownNow();
        m_releaseExecutor.shutdown();
        super.onDestroy();
    }

    /**
     * Returns false on any failure instead of throwing. An empty or null URL skips setting a
     * source and only re-prepares the current one, which is how onError retries with
     * startStream(null). File URLs are opened and passed as a descriptor; other schemes pass the
     * URL with m_playbackPosition as the start point.
     */
    protected Boolean startStream(final String url) {
        LogTv.d(TAG, "startStream '" + url + "' m_playbackPosition=" + m_playbackPosition);
        try {
            if (!TextUtils.isEmpty(url)) {
                // Resets the flags so pause stays deferred until the new stream reports progress.
                mIsReadyForPause = false;
                mIsBufferingSended = false;

                final URI uri = new URI(url);
                final String scheme = uri.getScheme();
                if ("file".equals(scheme)) {
                    mIsRtsp = false;
                    RandomAccessFile raf = null;
                    try {
                        raf = new RandomAccessFile(uri.getPath(), "r");
                        m_player.setDataSource(raf.getFD());
                    } catch (Throwable e) {
                        LogTv.e(TAG, "URL : " + url + ". Error: " + e);
                        return false;
                    } finally {
                        // The file is closed in finally whether or not setDataSource succeeded.
                        if (raf != null)
                            FileUtil.closeSilent(raf);
                    }
                } else {
                    mIsRtsp = "rtsp".equals(scheme);
                    m_player.setDataSourceSeek(url, m_playbackPosition);
                }
            }
            // Preparation is asynchronous: the result arrives in onPrepared or onError.
            m_player.prepareAsync();
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * An empty URL is reported as error (-1, 0). While a player exists, the thrown exception is
     * caught and printed, so the call does nothing until ReleasePlayer clears m_player.
     */
    public void playback(String url) {
        if (TextUtils.isEmpty(url)) {
            notifyError(-1, 0);
        } else try {
            if (m_player != null)
                throw new Exception("Second player creation is not allowed!");
            mLastPlayedUrl = url;

            m_player = createMediaPlayer();
            // The surface is attached only if it already exists; otherwise surfaceCreated attaches
            // it and starts m_delayedUrl.
            if (m_surfaceReady) {
                //noinspection deprecation
                m_player.setSurfaceView(m_scaleController.m_videoView);
                m_player.setScreenOnWhilePlaying(true);
            }
            m_player.setLooping(false);

            m_errorsCount = 0;
            m_playerPrepared = false;
            m_bufferingComplete = false;

            if (m_surfaceReady) {
                // On failure this returns before OnSelectChannel, and no error is reported from
                // here.
                if (!startStream(url))
                    return;
            } else {
                m_delayedUrl = url;
            }
            // Zeroes the known video size and reloads the stored scale, so the view fills the
            // display until the real size arrives.
            m_scaleController.OnSelectChannel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogTv.d(TAG, "surfaceCreated");
        try {
            m_surfaceReady = true;
            // Recovery path: after a server death onError nulled the player and set m_playerDied,
            // so a new player reopens mLastPlayedUrl at the saved position. createMediaPlayer
            // clears m_playerDied again.
            if (m_player == null && m_playerDied && !TextUtils.isEmpty(mLastPlayedUrl)) {
                m_player = createMediaPlayer();
                LogTv.i(TAG, "Has died media server, trying to restore media player..." + "player=" + m_player);

                //noinspection deprecation
                m_player.setSurfaceView(m_scaleController.m_videoView);
                m_player.setScreenOnWhilePlaying(true);
                try {
                    LogTv.i(TAG, "url=" + mLastPlayedUrl + " m_playbackPosition=" + m_playbackPosition);
                    m_player.setDataSourceSeek(mLastPlayedUrl, m_playbackPosition);
                    m_player.prepareAsync();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else if (m_player != null) {

                //noinspection deprecation
                m_player.setSurfaceView(m_scaleController.m_videoView);
                m_player.setScreenOnWhilePlaying(true);

                // A URL parked by playback is started here now that the surface exists.
                if (m_delayedUrl != null) {
                    if (!startStream(m_delayedUrl)) {
                        notifyError(-1, 0);
                    }
                    // Cleared even when the start failed, so a later surface creation does not
                    // retry it.
                    m_delayedUrl = null;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            notifyError(-1, 0);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogTv.d(TAG, "surfaceDestroyed");
        // Skipped after a server death: onError has already released the player and is waiting for
        // surfaceCreated to rebuild it.
        if (!m_playerDied)
            ReleasePlayer(true);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogTv.d(TAG, "surfaceChanged (" + width + "," + height + ") " + format);
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        LogTv.d(TAG, "vvv onPrepared");
        // Marks the player usable and clears the death flag before informing the listener.
        m_playerPrepared = true;
        m_playerDied = false;
        m_streamStarted = false;
        if (mPlayerListener != null)
            mPlayerListener.onPrepared();
        // A known duration is kept. A nonpositive result (getDuration yields 0 on failure) leaves
        // it to be read again on the next prepare.
        if (m_vodDuration <= 0)
            m_vodDuration = getDuration();
        // Start is queued on the executor rather than called inside this callback.
        m_executor.submit(m_resumeWorker);
    }

    /**
     * Tears down the player step by step, each step in its own try so one failure does not skip
     * the rest. With finaly false, recreateSurfaceHolder then cycles the surface; with true it
     * does not.
     */
    public void ReleasePlayer(boolean finaly) {
        LogTv.d(TAG, ">> ReleasePlayer " + m_player + " is finalize: " + finaly);

        if (m_player != null) {
            // For a prepared VOD stream the position is saved first, so a later setDataSourceSeek
            // can resume there.
            if (isVodPlaying() && m_playerPrepared)
                getDurationAndPosition();
            try {
                LogTv.d(TAG, "RP: m_player.setDataSource");
                m_player.setDataSource("");
            } catch (Throwable e) {
            }
            try {
                LogTv.d(TAG, "RP: m_player.stop()");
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
            // Nulling the field lets playback create a new player.
            m_player = null;
            if (!finaly) {
                recreateSurfaceHolder();
            }
        }
        LogTv.d(TAG, "<< ReleasePlayer");
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        LogTv.d(TAG, "vvv onCompletion");
        if (mPlayerListener != null)
            mPlayerListener.onCompletion();
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        LogTv.d(TAG, "onSeekComplete");
        if (mPlayerListener != null)
            mPlayerListener.onSeekComplete();
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        LogTv.d(TAG, "vvv onBufferingUpdate: " + percent);

        mIsReadyForPause = true;

        mIsBufferingSended = true;
        if (mPlayerListener != null)
            mPlayerListener.onBufferingUpdate(percent);

        if (m_playerPrepared) {
            boolean playing = isPlaying();
            if (!m_bufferingComplete && playing) {
                m_bufferingComplete = true;
            }
        } else {
            m_bufferingComplete |= percent > 0;
        }
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        LogTv.e("BasePlayerActivity", "vvv Error (" + what + ", " + extra + ") m_errorsCount " + m_errorsCount);
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                LogTv.e(TAG, "Media player was died in playback position=" + extra + " (msec) " + m_player + " m_errorsCount: " + m_errorsCount);
                // Without a native player, this case has no break and falls through to the retry
                // logic in default.
                if (m_player != null && m_player.isNative()) {
                    m_playerDied = true;
                    m_playbackPosition = extra;
                    notifyError(what, extra);
                    ReleasePlayer(true);
                    m_player = null;
                    SurfaceHolder holder = m_scaleController.m_videoView.getHolder();
                    m_scaleController.m_videoView.setVisibility(View.INVISIBLE);
                    holder.removeCallback(BasePlayerFragment5.this);
                    holder.addCallback(BasePlayerFragment5.this);
                    m_scaleController.m_videoView.setVisibility(View.VISIBLE);
                    System.gc();
                    break;
                }
            default:
                // Retries stop the player if it is playing and re-prepare the same source; once
                // the count reaches ERRORS_MAX, or with no player, the error goes to the listener.
                if (++m_errorsCount < ERRORS_MAX && m_player != null) {
                    try {
                        if (m_player.isPlaying())
                            m_player.stop();
                    } catch (Throwable e) {
                    }
                    if (!startStream(null))
                        notifyError(-1, 0);
                } else {
                    notifyError(-1, 0);
                }
                break;
        }
        return true;
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {
        LogTv.d(TAG, "vvv onVideoSizeChanged " + width + "x" + height);
        mIsReadyForPause = true;
        m_scaleController.onVideoSizeChanged(mp, width, height);
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {

        // Every info event, whatever its code, marks the stream ready for pause.
        mIsReadyForPause = true;

        LogTv.d(TAG, "vvv onInfo " + what + ", " + extra);

        switch (what) {
            case -1001: // device authentication started
                if (1 == extra)
                    LogTv.i(this, "Device authentication in progress...");
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * The target is stored before the worker is queued; the executor thread reads it when the
     * worker runs.
     */
    public void seekTo(int msec) {
        m_seekTo = msec;
        m_executor.submit(m_seekWorker);
    }

    public void pause() {
        m_executor.submit(m_pauseWorker);
    }

    public void resume() {
        m_executor.submit(m_resumeWorker);
    }

    /**
     * Yields 0 when there is no player or the call throws.
     */
    public int getCurrentPosition() {
        int r = 0;
        try {
            r = m_player.getCurrentPosition();
        } catch (Throwable e) {
        }
        return r;
    }

    private void notifyError(int what, int extra) {
        if (mPlayerListener != null)
            mPlayerListener.onError(what, extra);
    }

    public void unmute() {
        // mIsMuted stops repeated calls from touching the volume again.
        if (m_player == null || !mIsMuted)
            return;
        m_player.setVolume(1.0f, 1.0f);
        mIsMuted = false;
    }

    public void mute() {
        if (m_player == null || mIsMuted)
            return;
        m_player.setVolume(0, 0);
        mIsMuted = true;
    }

    /**
     * Takes a player from the application and registers this fragment for all of its callbacks;
     * ScaleController receives size changes through onVideoSizeChanged here. m_playerDied is
     * cleared for the new instance.
     */
    protected IMediaPlayer createMediaPlayer() {
        IMediaPlayer player = ApplicationBase.getInstance().createMediaPlayer();
        player.setOnVideoSizeChangedListener(this);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnSeekCompleteListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setOnErrorListener(this);
        player.setOnInfoListener(this);
        m_playerDied = false;
        return player;
    }

    @TargetApi(14)
    protected void recreateSurfaceHolder() {
        m_player = null;
        SurfaceHolder holder = m_scaleController.m_videoView.getHolder();
        holder.removeCallback(BasePlayerFragment5.this);
        m_scaleController.m_videoView.setVisibility(View.INVISIBLE);
        m_scaleController.m_videoView.setVisibility(View.VISIBLE);
        holder.addCallback(BasePlayerFragment5.this);
        System.gc();
    }


    /**
     * Yields 0 on failure, including when no player exists.
     */
    public int getDuration() {
        int r = 0;
        try {
            r = m_player.getDuration();
        } catch (Throwable e) {
        }
        return r;
    }

    /**
     * The position is saved only when the duration is positive, so live streams keep their
     * previous m_playbackPosition.
     */
    public void getDurationAndPosition() {
        try {
            if (m_vodDuration <= 0)
                m_vodDuration = m_player.getDuration();
            if (m_vodDuration > 0)
                m_playbackPosition = getCurrentPosition();
            LogTv.e(TAG, "getVodDurationAndPosition " + m_playbackPosition);
        } catch (Throwable e) {
            LogTv.e(TAG, "getVodDurationAndPosition " + e.getMessage());
        }
    }

    /**
     * A positive duration counts as VOD. A null player throws inside the try and gives false.
     */
    public boolean isVodPlaying() {
        boolean b = false;
        try {
            b = m_player.getDuration() > 0;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Checks for null before asking the player and treats a throwing player as not playing.
     */
    public boolean isPlaying() {
        boolean res = false;
        if (m_player != null) {
            try {
                res = m_player.isPlaying();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    public boolean isScalable() {
        return m_scaleController.isScalable();
    }

    public int getScale() {
        return m_scaleController.m_scale;
    }

    public void setScale(int scale) {
        m_scaleController.SetScale(scale);
    }

    /**
     * Scale 0 makes ResizeVideoView fill the whole display. It is not stored, so RestoreScale can
     * bring back the saved value.
     */
    public void setScale0() {
        m_scaleController.SetScale0();
    }

    public void RestoreScale() {
        m_scaleController.RestoreScale();
    }

    /**
     * true shows the advertisement background color behind the video; false clears the background.
     */
    public void fillBackground(boolean fill) {
        final Drawable background = fill ? getResources().getDrawable(R.color.advertisement_background) : null;
        ApiUtils.setBackground(m_scaleController.m_videoView, background);
    }


    /**
     * Implemented by the hosting activity to receive player events and errors.
     */
    public interface PlayerEventsListener {
        void onSeekComplete();

        void onCompletion();

        void onPrepared();

        void onError(int what, int extra);

        void onBufferingUpdate(int percent);
    }

    /**
     * Sizes the SurfaceView. m_scale is a percentage of the fitted size, and 0 means stretch to
     * the full display.
     */
    protected class ScaleController implements
        IMediaPlayer.OnVideoSizeChangedListener, View.OnClickListener {

        private final static String PREF_SCALE = "Scale";
        private final static int DEFAULT_SCALE = 100;
        private final static float SCALE_PRECISION = 0.01f;
        public final SurfaceView m_videoView;
        /**
         * Stay 0 until the player reports a size; ResizeVideoView then fills the display.
         */
        public int m_videoHeight, m_videoWidth;
        public int m_scale;
        /**
         * Only ever grow: ResizeVideoView takes the preferences size only when it is larger in
         * either dimension.
         */
        public int m_displayWidth = 0;
        public int m_displayHeight = 0;


        public ScaleController(final View parent) {
            m_videoView = (SurfaceView) parent.findViewById(R.id.fullscreen_main_video);
        }

        public final void OnSelectChannel() {
            m_videoHeight = 0;
            m_videoWidth = 0;
            // Reloads the persisted scale, 100 when nothing is stored.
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
        public final void onClick(final View v) {
            SetScale(0);
        }

        /**
         * The requested value is taken only while the current scale is positive; from 0 any
         * request gives 100. onClick's SetScale(0) therefore toggles: 100 becomes 0, then 0
         * becomes 100. Negative values are persisted as 0.
         */
        public final void SetScale(int scale) {
            if (m_scale > 0) {
                m_scale = scale;
            } else {
                m_scale = 100;
            }
            ResizeVideoView();
            PreferenceUtil.setInt(PREF_SCALE, m_scale > 0 ? m_scale : 0);
        }

        public final void SetScale0() {
            if (m_scale != 0) {
                m_scale = 0;
                ResizeVideoView();
            }
        }


        /**
         * Brings back the persisted scale after SetScale0 and resizes only if it differs.
         */
        public final void RestoreScale() {
            final int scale = PreferenceUtil.getInt(PREF_SCALE, DEFAULT_SCALE);
            if (m_scale != scale) {
                m_scale = scale;
                ResizeVideoView();
            }
        }

        /**
         * True when the video and display aspect ratios differ by more than 1% of the display
         * ratio. For a 1920x1080 display, 640x480 video gives |1.333-1.778| = 0.444 > 0.0178, so
         * true; 1280x720 gives 0, so false. Before any size arrives, 0/0 is NaN and the comparison
         * yields false.
         */
        public final boolean isScalable() {
            try {
                final float ratioV = (float) m_videoWidth / (float) m_videoHeight, ratioD = (float) m_displayWidth / (float) m_displayHeight;
                final float pr = SCALE_PRECISION * ratioD, dr = Math.abs(ratioV - ratioD);
                return dr > pr;
            } catch (Throwable e) {
                return true;
            }
        }

        @SuppressWarnings("SuspiciousNameCombination")
        public final void ResizeVideoView() {
            Point displaySize = Util.getDisplaySizeFromPreferences();
            if (m_displayHeight < displaySize.y || m_displayWidth < displaySize.x) {
                m_displayHeight = displaySize.y;
                m_displayWidth = displaySize.x;
            }

            int videoWidth, videoHeight;
            if (m_scale > 0 && m_videoHeight > 0 && m_videoWidth > 0) {
                if (m_displayWidth * m_videoHeight > m_videoWidth * m_displayHeight) {
                    videoWidth = m_displayHeight * m_videoWidth * m_scale / (m_videoHeight * 100);
                    videoHeight = m_displayHeight * m_scale / 100;
                } else {
                    videoWidth = m_displayWidth * m_scale / 100;
                    videoHeight = m_displayWidth * m_videoHeight * m_scale / (m_videoWidth * 100);
                }
            } else {
                // A scale of 0 or an unknown video size stretches the view over the whole display.
                videoWidth = m_displayWidth;
                videoHeight = m_displayHeight;
            }
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) m_videoView.getLayoutParams();
            // Layout params are set only on change, avoiding a needless relayout request.
            if (lp.width != videoWidth || lp.height != videoHeight) {
                lp.width = videoWidth;
                lp.height = videoHeight;
                m_videoView.setLayoutParams(lp);
            }
        }
    }

    /**
     * Holds one player and, when run, resets and releases it, each step isolated from the other's
     * failure; clearing the reference makes later runs do nothing.
     */
    protected class DelayedPlayerDestoyer implements Runnable {
        private IMediaPlayer mPlayerToDestory;

        public DelayedPlayerDestoyer(final IMediaPlayer player) {
            mPlayerToDestory = player;
        }

        @Override
        public final void run() {
            LogTv.d(TAG, ">> DelayedPlayerDestoyer.run " + mPlayerToDestory);
            if (mPlayerToDestory != null) {
                try {
                    mPlayerToDestory.reset();
                } catch (Throwable e) {
                }
                try {
                    mPlayerToDestory.release();
                } catch (Throwable e) {
                }
                mPlayerToDestory = null;
            }
            LogTv.d(TAG, "<< DelayedPlayerDestoyer.run ");
        }

    }
}
