/*
 * Wraps a replaceable inner IMediaPlayer, by default an AndroidMediaPlayer created on first
 * prepare or prepareAsync, and remembers every setting, surface and client listener so that a
 * newly built player is configured the same way. When preparePlayer configures a new inner player,
 * it registers this object for each of that player's callbacks. Each callback is passed to
 * mListeners, whose first member is the states controller, and then on to the client listener. The
 * controller's view of the state gates duration reads, the asynchronous pause, scheduled resume,
 * isPrepared and isStopped. Asynchronous start, pause, resume and seek are Runnables on one
 * single-thread scheduled executor, so they run in submission order and never overlap each other.
 */
package com.talnemex.tv.player;

import android.content.ContentResolver;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.talnemex.tv.states.IMediaPlayerEventsListener;
import com.talnemex.tv.states.IMediaPlayerStateChangeListener;
import com.talnemex.tv.player.ITalneMexMediaPlayerStatistics;
import com.talnemex.tv.states.MediaPlayerStateMachineAdapter;
import com.talnemex.tv.states.MediaPlayerStatesController;
import com.talnemex.tv.states.SpbMediaPlayerStatisticsAdapter;
import com.talnemex.utils.FileUtil;
import com.talnemex.utils.LogTv;
import com.talnemex.utils.Util;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Wrapper around a media player implementation.
 * Offers asynchronous start, pause, resume and seek helpers that run on a worker thread.
 */
public class TalneMexMediaPlayer extends IMediaPlayerSettings implements IMediaPlayer, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnPreparedListener, IMediaPlayer.OnVideoSizeChangedListener,
        SpbMediaPlayerStatisticsAdapter.IMediaPlayerParamsProvider {

    public static final int MEDIA_INFO_STREAM_BANDWIDTH = -4000;
    public static final int MEDIA_INFO_PLAYER_BUFFER_SIZE = -4001;
    public static final int MEDIA_INFO_STORAGE_PROGRESS = -4002;
    public static final int EXPIRATION_DATE_UKNOWN = -1;
    public static final int MEDIA_PLAYER_DRM_TYPE_UNKNOWN = 0;

    /**
     * Extra reporting progress of device provisioning.
     */
    public static final int MEDIA_INFO_EXTRA_DEVICE_PROVISION_PROGRESS = 1;

    /**
     * This constant is used to report device provisioning.
     */
    public static final int MEDIA_INFO_DEVICE_PROVISION = -3001;

    /**
     * This constant is used to report that the device is not secured.
     */
    public static final int MEDIA_INFO_DEVICE_NOT_SECURED = -3002;

    /**
     * This constant is used to report that the device decoder is lagging.
     */
    public static final int MEDIA_INFO_DEVICE_DECODER_LAGGING = -3003;

    /**
     * This constant is used to report that this content is not allowed.
     */
    public static final int MEDIA_INFO_CONTENT_NOT_ALLOWED = -3004;

    /**
     * This constant is used to report that buffering started
     */
    public static final int MEDIA_INFO_BUFFERING_START = 701;

    /**
     * This constant is used to report that buffering ended
     */
    public static final int MEDIA_INFO_BUFFERING_END = 702;

    /**
     * This constant is used to report network bandwidth data.
     */
    public static final int MEDIA_INFO_NETWORK_BANDWIDTH = 703;

    protected static final String HTTP = "http";

    /**
     * Delay in milliseconds before scheduleResume's queued resume runs.
     */
    private static final int RESUME_TIMEOUT = 250;

    /**
     * Event fan-out shared by the states controller, the state-change and statistics adapters and
     * any other added events listener; the constructor registers the states controller before any
     * client listener can be added.
     */
    protected final MediaPlayerEventsListenersCollector mListeners = new MediaPlayerEventsListenersCollector(this);
    /**
     * Follows the player's state from the events it receives through mListeners; isComplete,
     * getDuration, the pause worker, scheduleResume, isPrepared and isStopped all read it instead
     * of asking the inner player.
     */
    private final MediaPlayerStatesController mStatesController = new MediaPlayerStatesController();
    /**
     * Null until prepare, prepareAsync or recreateMediaPlayer builds it, and null again after
     * release; delegating methods then either do nothing, return 0, -1, false or null, or throw
     * IllegalStateException.
     */
    protected IMediaPlayer mPlayerImpl;
    private Surface mSurface;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Remembered settings start at -1, meaning never set, so preparePlayer leaves those defaults
     * of a new player alone; looping and screen-on are kept as 1 or 0 for the same reason.
     */
    private float mLeftVolume;
    private float mRightVolume;
    private int mAudioType;
    private int mScalingMode;
    private int mLooping;
    private int mScreenOn;
    /**
     * Created by the first setDataSource() call and used to post client video-size callbacks
     * instead of calling them directly; its pending tasks are cleared on release, on error and for
     * each new data source.
     */
    protected DelayedActionController mVideoSizeChanged;
    protected String mDataSource;
    private OnPreparedListener mPreparedListener;
    protected OnErrorListener mErrorListener;
    protected OnCompletionListener mCompletionListener;
    private OnBufferingUpdateListener mBufferingUpdateListener;
    private OnSeekCompleteListener mSeekCompleteListener;
    private OnInfoListener mInfoListener;
    private OnVideoSizeChangedListener mVideoSizeChangedListener;
    protected OnSourcePreparedListener mSourcePreparedListener;
    /**
     * Set by the start-pause worker after start returns; the next onInfo, onVideoSizeChanged or
     * onBufferingUpdate clears it and queues one asynchronous pause, and start clears it too.
     */
    private boolean mDelayedPause;
    /**
     * Null until preparePlayer runs; each new inner player gets a fresh bundle.
     */
    private Bundle mParams;

    /**
     * Seek offset announced with the data source, -1 when none; string sources reset it to -1 once
     * handed to the player, file sources keep it.
     */
    protected int mSeekTo;
    /**
     * Pending target of an asynchronous seek; seekToAsync writes it under the lock on this and the
     * seek worker takes and clears it under the same lock, so calls made before the worker runs
     * collapse into one seek to the latest value.
     */
    protected volatile int mPlaybackPosition;
    /**
     * One thread only, so the workers below run in the order they were submitted or fall due.
     */
    protected final ScheduledExecutorService mExecutor;
    protected final Runnable mPauseWorker;
    protected final Runnable mStartPauseWorker;
    protected final Runnable mResumeWorker;
    protected final Runnable mSeekWorker;

    public TalneMexMediaPlayer() {
        // The states controller must see every event, so it is registered before anything else can
        // be.
        mListeners.addListener(mStatesController);

        mLeftVolume = -1f;
        mRightVolume = -1f;
        mAudioType = -1;
        mScalingMode = -1;
        mLooping = -1;
        mScreenOn = -1;
        mDelayedPause = false;
        mSeekTo = -1;
        mPlaybackPosition = UNDEFINED_PLAYBACK_POSITION;

        // All workers share this thread; a delayed resume scheduled by the seek worker queues
        // behind anything already submitted.
        mExecutor = Executors.newSingleThreadScheduledExecutor();

        mPauseWorker = new Runnable() {
            @Override
            public void run() {
                LogTv.d(this, "m_pauseWorker.run() ", isPlaying(), ",", mStatesController.isReadyForPause());
                try {
                    // Pauses only when the inner player is playing and the controller says pausing
                    // is allowed; otherwise the request is dropped, not retried.
                    if (isPlaying() && mStatesController.isReadyForPause()) {
                        pause();
                    }
                } catch (Throwable e) {
                    // Each worker catches everything and logs it, because an exception would
                    // otherwise stay in the unread Future that submit or schedule returns.
                    LogTv.e(this, e);
                }
            }
        };

        mStartPauseWorker = new Runnable() {
            @Override
            public void run() {
                LogTv.d(this, "m_startPauseWorker.run() ");
                try {
                    // If there is no inner player, start throws and is logged, and the delayed
                    // pause is never armed.
                    start();
                    // Must come after start, because start itself resets the flag to false.
                    mDelayedPause = true;
                } catch (Throwable e) {
                    LogTv.e(this, e);
                }
            }
        };

        mResumeWorker = new Runnable() {
            @Override
            public void run() {
                LogTv.d(this, "m_resumeWorker.run()");
                try {
                    // A completed stream is first sought back to 0 inside start.
                    start();
                } catch (Throwable e) {
                    LogTv.e(this, e);
                }
            }
        };

        mSeekWorker = new Runnable() {
            @Override
            public void run() {
                LogTv.d(this, "m_seekWorker.run() called, m_seekTo = ", mPlaybackPosition);
                try {
                    final int position;
                    // Take-and-clear under the lock: a seekToAsync that races with it either lands
                    // before and is taken now, or lands after and is kept for the worker that call
                    // submits.
                    synchronized (TalneMexMediaPlayer.this) {
                        position = mPlaybackPosition;
                        // Later seek workers queued by earlier calls find the undefined position
                        // and do nothing.
                        mPlaybackPosition = UNDEFINED_PLAYBACK_POSITION;
                    }
                    if (position != UNDEFINED_PLAYBACK_POSITION) {
                        // Playing state is sampled before the seek, so the decision to resume
                        // reflects the state the user saw.
                        final boolean playing = isPlaying();
                        seekTo(position);
                        // Playback that played resumes 200 ms after the seek is issued, on the same
                        // single worker thread; a paused one stays paused.
                        if (playing) mExecutor.schedule(mResumeWorker, 200, TimeUnit.MILLISECONDS);
                    }
                } catch (Throwable e) {
                    LogTv.e(this, e);
                }
            }
        };
    }

    /**
     * Checks if playback reached the end
     */
    public boolean isComplete() {
        return mStatesController.isComplete();
    }

    public void setPlaybackPosition(int playbackPosition) {
        // Sets the pending seek target without the lock and without queuing a seek; it is used by
        // the next seek worker that runs.
        mPlaybackPosition = playbackPosition;
    }

    @Override
    public void setStatistic(boolean enable) {
        if (mPlayerImpl != null) {
            mPlayerImpl.setStatistic(enable);
        }
    }

    @Override
    public String[] getStatistic() {
        return mPlayerImpl != null ? mPlayerImpl.getStatistic() : null;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        // Applied to the current player if there is one and stored either way, so preparePlayer
        // replays it on a new player; a negative left volume counts as unset and is not replayed.
        if (mPlayerImpl != null) {
            mPlayerImpl.setVolume(leftVolume, rightVolume);
        }
        mLeftVolume = leftVolume;
        mRightVolume = rightVolume;
    }

    @Override
    public void setDataSource(String path) throws IllegalStateException, IOException, IllegalArgumentException, SecurityException {
        // Without a player the path is only stored; createNewPlayer later hands it over through
        // preparePlayer and setDataSource().
        mDataSource = path;
        // A plain path carries no seek offset, so any offset from an earlier
        // setDataSourceAndSelect is dropped.
        mSeekTo = -1;
        if (mPlayerImpl != null) {
            setDataSource();
        }
    }

    @Override
    public void setDataSource(FileDescriptor fd) throws IllegalStateException, IOException, IllegalArgumentException, SecurityException {
        // Only string paths are supported; a descriptor source is rejected every time.
        throw new IllegalArgumentException();
    }

    @Override
    public void setSurface(Surface surface) {
        if (mPlayerImpl != null) {
            mPlayerImpl.setSurface(surface);
        }
        mSurface = surface;
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        if (mPlayerImpl != null) {
            mPlayerImpl.setScreenOnWhilePlaying(screenOn);
        }
        mScreenOn = screenOn ? 1 : 0;
    }

    @Override
    public void setAudioStreamType(int streamtype) {
        if (mPlayerImpl != null) {
            mPlayerImpl.setAudioStreamType(streamtype);
        }
        mAudioType = streamtype;
    }

    @Override
    public void setVideoScalingMode(int mode) {
        if (mPlayerImpl != null) {
            mPlayerImpl.setVideoScalingMode(mode);
        }
        mScalingMode = mode;
    }

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {
        if (mPlayerImpl != null) {
            mPlayerImpl.setDisplay(surfaceHolder);
        }
        mSurfaceHolder = surfaceHolder;
    }

    @Override
    public void setLooping(boolean looping) {
        if (mPlayerImpl != null) {
            mPlayerImpl.setLooping(looping);
        }
        mLooping = looping ? 1 : 0;
    }

    @Override
    public boolean setSurfaceView(SurfaceView surfaceView) {
        mSurfaceView = surfaceView;
        // The view is stored even without a player, but the result is then false.
        return mPlayerImpl != null ? mPlayerImpl.setSurfaceView(surfaceView) : false;
    }

    @Override
    public int getCurrentPosition() {
        return mPlayerImpl != null ? mPlayerImpl.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        // Returns 0 without a player or while the controller does not allow reading the duration.
        return mPlayerImpl != null ? mStatesController.isReadyForGetDuration() ? mPlayerImpl.getDuration() : 0 : 0;
    }

    public void addMediaPlayerStateChangeListener(IMediaPlayerStateChangeListener listener) {
        if (listener != null) {
            // Wraps the state listener in an adapter so it receives the same event stream; null is
            // ignored.
            addMediaPlayerEventsListener(new MediaPlayerStateMachineAdapter(listener));
        }
    }

    public void addMediaPlayerEventsListener(IMediaPlayerEventsListener listener) {
        if (listener != null) {
            mListeners.addListener(listener);
        }
    }

    public void setMediaPlayerStatisticsListener(ITalneMexMediaPlayerStatistics statisticsListener) {
        if (statisticsListener != null) {
            // The adapter receives this object as its parameter provider, so it can read
            // getParams.
            addMediaPlayerEventsListener(new SpbMediaPlayerStatisticsAdapter(statisticsListener, this));
        }
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        // Same pattern for every listener setter: passed straight to an existing player and stored
        // for the next preparePlayer.
        if (mPlayerImpl != null) {
            mPlayerImpl.setOnVideoSizeChangedListener(listener);
        }
        mVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        if (mPlayerImpl != null) {
            mPlayerImpl.setOnPreparedListener(listener);
        }
        mPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        if (mPlayerImpl != null) {
            mPlayerImpl.setOnCompletionListener(listener);
        }
        mCompletionListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        if (mPlayerImpl != null) {
            mPlayerImpl.setOnSeekCompleteListener(listener);
        }
        mSeekCompleteListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        if (mPlayerImpl != null) {
            mPlayerImpl.setOnBufferingUpdateListener(listener);
        }
        mBufferingUpdateListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        if (mPlayerImpl != null) {
            mPlayerImpl.setOnErrorListener(listener);
        }
        mErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        if (mPlayerImpl != null) {
            mPlayerImpl.setOnInfoListener(listener);
        }
        mInfoListener = listener;
    }

    @Override
    public void release() {
        // Pending size callbacks are dropped first, so none runs after the client listeners are
        // nulled below.
        if (mVideoSizeChanged != null) {
            mVideoSizeChanged.clearTasks();
        }
        mListeners.onRelease();
        mPreparedListener = null;
        mBufferingUpdateListener = null;
        mCompletionListener = null;
        mSeekCompleteListener = null;
        mErrorListener = null;
        mInfoListener = null;
        mVideoSizeChangedListener = null;
        if (mPlayerImpl != null) {
            // Releasing and nulling the inner player means the next prepare or prepareAsync builds
            // a fresh one from the stored source and settings.
            mPlayerImpl.release();
            mPlayerImpl = null;
        }
    }

    @Override
    public void prepare() throws IllegalStateException, IOException {
        // Listeners hear of the synchronous prepare before the player exists, so they are told
        // even if creating it throws; prepareAsync tells them only after creation succeeds.
        mListeners.onPrepareSync();
        if (mPlayerImpl == null) {
            mPlayerImpl = createNewPlayer(mDataSource);
        }
        mPlayerImpl.prepare();
    }

    @Override
    public void prepareAsync() throws IllegalStateException, IOException {
        if (mPlayerImpl == null) {
            mPlayerImpl = createNewPlayer(mDataSource);
        }
        mListeners.onPrepareAsync();
        mPlayerImpl.prepareAsync();
    }

    @Override
    public void pause() throws IllegalStateException {
        // Listeners are told before the null check, so they see a pause even when the call then
        // throws.
        mListeners.onPause();
        if (mPlayerImpl == null) {
            throw new IllegalStateException();
        }
        mPlayerImpl.pause();
        // Playback-state listeners are told only after the inner pause returned without throwing.
        for (PlaybackStateListener listener : mPlaybackStateListeners) listener.onPause();
    }

    @Override
    public void start() throws IllegalStateException {
        // Starting a completed stream seeks to 0 first; a failed seek is only logged and start
        // goes on, so without a player the seek's exception is swallowed and the check below
        // throws instead.
        if (isComplete()) {
            LogTv.d(this, "start on completed video. Try to set 0.");
            try {
                seekTo(0);
            } catch (IllegalStateException e) {
                LogTv.d(this, "Error on setting video progress to 0");
            }
        }
        if (mPlayerImpl == null) {
            throw new IllegalStateException();
        }
        mPlayerImpl.start();
        // Listeners hear of the start only after the inner start succeeded, then resume listeners
        // are told and any armed delayed pause is cancelled.
        mListeners.onStart();
        for (PlaybackStateListener listener : mPlaybackStateListeners) listener.onResume();
        mDelayedPause = false;
    }

    @Override
    public boolean isPlaying() {
        return mPlayerImpl != null ? mPlayerImpl.isPlaying() : false;
    }

    @Override
    public void reset() {
        // Reset keeps the inner player, the stored settings and the data source.
        mListeners.onReset();
        if (mPlayerImpl != null) {
            mPlayerImpl.reset();
        }
    }

    @Override
    public void stop() throws IllegalStateException {
        // As with pause, listeners are told of the stop before the null check.
        mListeners.onStop();
        if (mPlayerImpl == null) {
            throw new IllegalStateException();
        }
        mPlayerImpl.stop();
        for (PlaybackStateListener listener : mPlaybackStateListeners) listener.onStopped();
    }

    @Override
    public void seekTo(int msec) throws IllegalStateException {
        if (mPlayerImpl == null) {
            throw new IllegalStateException();
        }
        LogTv.d(this, "seek to: ", msec);
        // Synchronous; seekToAsync is the variant that runs on the worker thread and restores
        // playing.
        mPlayerImpl.seekTo(msec);
    }

    @Override
    public int getPlayerType() {
        // -1 when there is no player.
        return mPlayerImpl != null ? mPlayerImpl.getPlayerType() : -1;
    }

    @Override
    public boolean onError(IMediaPlayer player, int what, int extra) {
        // Queued size callbacks are dropped on error; the result is the client's answer, or false
        // without a client listener.
        mVideoSizeChanged.clearTasks();
        mListeners.onError(what, extra);
        return mErrorListener != null ? mErrorListener.onError(player, what, extra) : false;
    }

    @Override
    public boolean onInfo(IMediaPlayer player, int what, int extra) {
        mListeners.onInfo(what, extra);
        // Any info event, whatever its code, triggers the armed pause once.
        if (mDelayedPause) {
            mDelayedPause = false;
            pauseAsync();
        }
        return mInfoListener != null ? mInfoListener.onInfo(player, what, extra) : false;
    }

    @Override
    public void onVideoSizeChanged(final IMediaPlayer player, final int width, final int height) {
        mListeners.onVideoSizeChanged(width, height);
        if (mDelayedPause) {
            mDelayedPause = false;
            pauseAsync();
        }
        if (mVideoSizeChangedListener != null) {
            // The listener field is read when the posted task runs, not when it is posted.
            mVideoSizeChanged.postTask(new Runnable() {
                @Override
                public void run() {
                    mVideoSizeChangedListener.onVideoSizeChanged(player, width, height);
                }
            });
        }
    }

    @Override
    public void onPrepared(IMediaPlayer player) {
        mListeners.onPrepared();
        if (mPreparedListener != null) {
            // The prepared listener receives this wrapper, while the other client callbacks
            // receive the inner player.
            mPreparedListener.onPrepared(this);
        }
    }

    @Override
    public void onCompletion(IMediaPlayer player) {
        mListeners.onCompletion();
        if (mCompletionListener != null) {
            mCompletionListener.onCompletion(player);
        }
    }

    @Override
    public void onSeekComplete(IMediaPlayer player) {
        mListeners.onSeekComplete();
        if (mSeekCompleteListener != null) {
            mSeekCompleteListener.onSeekComplete(player);
        }
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer player, int percent) {
        mListeners.onBufferingUpdate(percent);
        if (mBufferingUpdateListener != null) {
            mBufferingUpdateListener.onBufferingUpdate(player, percent);
        }
        // Here the armed pause is queued only after the client listener has been called.
        if (mDelayedPause) {
            mDelayedPause = false;
            pauseAsync();
        }
    }

    @Override
    public Bundle getParams() {
        return mParams;
    }

    /**
     * Starts asynchronously and pauses again on the next info, video size or buffering event.
     */
    public void startPauseAsync() {
        // Example: startPauseAsync then an initial buffering update queues start, then a pause, so
        // the first frame can render and playback stops again.
        mExecutor.submit(mStartPauseWorker);
    }

    /**
     * Pause asynchronously
     */
    public void pauseAsync() {
        mExecutor.submit(mPauseWorker);
    }

    /**
     * Resume asynchronously
     */
    public void resumeAsync() {
        mExecutor.submit(mResumeWorker);
    }

    /**
     * Resume after timeout if the stream is not started or paused
     */
    public void scheduleResume() {
        // Nothing is scheduled in any other state; the resume runs 250 ms later on the worker
        // thread.
        if (mStatesController.streamNotStarted() || mStatesController.isStreamPaused()) {
            mExecutor.schedule(mResumeWorker, RESUME_TIMEOUT, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Seeks asynchronously to the given position and resumes playback that played shortly after.
     * @param position position passed to seekTo, ignored if negative
     */
    public void seekToAsync(int position) {
        LogTv.d(this, "onSeekTo, m_seekTo = ", position);
        // Negative positions are ignored; seekToAsync(5000) then seekToAsync(8000) before the
        // worker runs gives one seek, to 8000.
        if (position >= 0) {
            synchronized (this) {
                mPlaybackPosition = position;
            }
            mExecutor.submit(mSeekWorker);
        }
    }

    protected void recreateMediaPlayer() throws IOException {
        // Builds a new player from the stored data source and remembered settings, and assigns it
        // as the inner player.
        mPlayerImpl = createNewPlayer(mDataSource);
    }

    protected IMediaPlayer createNewPlayer(String path) throws IOException, IllegalStateException {
        IMediaPlayer mediaPlayer;
        // Always the platform player; subclasses can override this protected factory.
        mediaPlayer = new AndroidMediaPlayer();
        preparePlayer(mediaPlayer);
        return mediaPlayer;
    }

    protected void preparePlayer(IMediaPlayer mediaPlayer) throws IOException {
        // This object becomes each callback of the new player, so its events reach mListeners
        // before the client.
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);

        // Replays only what was set: non-null surfaces and settings at 0 or above.
        if (mSurface != null) {
            mediaPlayer.setSurface(mSurface);
        }

        if (mSurfaceView != null) {
            mediaPlayer.setSurfaceView(mSurfaceView);
        }

        if (mSurfaceHolder != null) {
            mediaPlayer.setDisplay(mSurfaceHolder);
        }

        if (mLeftVolume >= 0) {
            mediaPlayer.setVolume(mLeftVolume, mRightVolume);
        }

        if (mAudioType >= 0) {
            mediaPlayer.setAudioStreamType(mAudioType);
        }

        if (mScalingMode >= 0) {
            mediaPlayer.setVideoScalingMode(mScalingMode);
        }

        if (mLooping >= 0) {
            mediaPlayer.setLooping(mLooping > 0);
        }

        if (mScreenOn >= 0) {
            mediaPlayer.setScreenOnWhilePlaying(mScreenOn > 0);
        }

        // Assigned before setDataSource(), which calls setDataSource on mPlayerImpl.
        mPlayerImpl = mediaPlayer;

        mParams = new Bundle();
        // Records whether PlayerUtils judges this player native, for getParams callers such as the
        // statistics adapter.
        mParams.putBoolean("is_native", PlayerUtils.isNative(this));

        setDataSource();
    }

    protected void setDataSource() throws IOException {
        // The first call creates the controller; later calls drop size callbacks still pending
        // from the previous source.
        if (mVideoSizeChanged == null) {
            mVideoSizeChanged = new DelayedActionController(0, 2, TimeUnit.SECONDS);
        } else {
            mVideoSizeChanged.clearTasks();
        }
        // Listeners hear the source and pending seek before the player gets it, including a null
        // source and sources that then fail.
        mListeners.onSetDataSource(mDataSource, mSeekTo);

        if (mDataSource != null) {
            // A file-scheme source is opened read-only and handed over as a descriptor; every
            // other scheme goes to the player as the string.
            String schema = Util.getUriScheme(mDataSource);
            if (!TextUtils.isEmpty(schema) && schema.contentEquals(ContentResolver.SCHEME_FILE)) {
                URI uri = null;
                try {
                    // Example: a file URI with path /data/v.ts is opened as /data/v.ts.
                    uri = new URI(mDataSource);
                } catch (URISyntaxException e) {
                    // A malformed URI becomes a plain IOException, without the original cause.
                    throw new IOException();
                }
                RandomAccessFile randomAccessFile = null;
                try {
                    randomAccessFile = new RandomAccessFile(uri.getPath(), "r");
                    mPlayerImpl.setDataSource(randomAccessFile.getFD());
                } catch (Throwable th) {
                    // local file can't be opened or played: remove it
                    if (randomAccessFile != null) {
                        FileUtil.closeSilent(randomAccessFile);
                        randomAccessFile = null;
                    }
                    new File(uri).delete();
                    throw new IOException();
                } finally {
                    // Also runs after success, so the file is closed once its descriptor has been
                    // handed to the player.
                    if (randomAccessFile != null) {
                        FileUtil.closeSilent(randomAccessFile);
                    }
                }
            } else {
                mPlayerImpl.setDataSource(mDataSource);
                // Only string sources clear the seek offset here; file sources leave it set.
                mSeekTo = -1;
            }
        }
    }

    @Override
    public void setDataSourceSeek(String path, int msec) throws IllegalStateException, IOException, IllegalArgumentException, SecurityException {
        // The default audio language comes from the preferences and msec becomes the seek offset.
        setDataSourceAndSelect(path, msec, com.talnemex.utils.PreferenceUtil.getAudioTrackDefaultLanguage(), null);
    }

    public void setDataSourceAndSelect(String path, int seekTo, String language, String groupId) throws IllegalStateException, IOException, IllegalArgumentException, SecurityException {
        mDataSource = path;
        // The path and offset are stored; with a player they are applied now, otherwise when a
        // player is created.
        mSeekTo = seekTo;
        if (mPlayerImpl != null) {
            setDataSource();
        }
    }

    public PlayerTrackInfo[] getTracks() throws IllegalStateException {
        return new PlayerTrackInfo[0];
    }

    public void selectPlayerTrack(int trackIndex) throws IllegalStateException {

    }

    public void selectLanguage(String language) throws IllegalStateException {

    }

    public void prepareSourceAsync() {

    }

    public PlayerTrackInfo[] getSourceTracks(String url, String groupId) throws IllegalStateException {

        return new PlayerTrackInfo[0];
    }

    public void saveSourceToStorage(int index) throws IllegalArgumentException {

    }

    public String getContentAuthoritySystemId() {
        return null;
    }


    private PlayerQOS.IMediaPlayerQOSListener mQOSListener;
    private OnTimedTextListener mTimedTextListener;
    private OnTitleChangedListener mTitleChangedListener;
    /**
     * Copy-on-write, so listeners can be added or removed while pause, start or stop iterates,
     * without ConcurrentModificationException.
     */
    private final java.util.List<PlaybackStateListener> mPlaybackStateListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Plays the stream of a source from its seek position, in its language. */
    public void setDataSource(com.talnemex.libmediaplayercommon.base.player.StreamSource source) throws IOException {
        // The source's URI, seek position and language are passed on.
        setDataSourceAndSelect(source.getUri(), source.getSeekPositionMs(), source.getLanguage(), null);
    }

    /** The floating player's name for {@link #setDataSource(com.talnemex.libmediaplayercommon.base.player.StreamSource)}. */
    public void setStreamSource(com.talnemex.libmediaplayercommon.base.player.StreamSource source) throws IOException {
        setDataSource(source);
    }

    public boolean isPrepared() {
        final int state = mStatesController.getState();
        // Prepared means a player exists and the controller state lies between PREPARED and
        // COMPLETED by numeric comparison, excluding STOPPED.
        return mPlayerImpl != null && state >= MediaPlayerStatesController.STATE_PREPARED
                && state <= MediaPlayerStatesController.STATE_COMPLETED && state != MediaPlayerStatesController.STATE_STOPPED;
    }

    public boolean isStopped() {
        final int state = mStatesController.getState();
        // Stopped covers stopped, ended and error states, and needs no player.
        return state == MediaPlayerStatesController.STATE_STOPPED || state == MediaPlayerStatesController.STATE_END
                || state == MediaPlayerStatesController.STATE_ERROR;
    }

    /** A new surface was given to a prepared player: the stored one is set again. */
    public void onSurfaceChanged() {
        // Only one stored target is applied again, in order: holder, then view, then surface.
        if (mPlayerImpl != null && mSurfaceHolder != null) {
            mPlayerImpl.setDisplay(mSurfaceHolder);
        } else if (mPlayerImpl != null && mSurfaceView != null) {
            mPlayerImpl.setSurfaceView(mSurfaceView);
        } else if (mPlayerImpl != null && mSurface != null) {
            mPlayerImpl.setSurface(mSurface);
        }
    }

    /** The surface is about to go: the player keeps playing without one until it gets another. */
    public void onSurfaceChangePrepare() {
        // Clearing the stored targets keeps preparePlayer and onSurfaceChanged from reusing the
        // departing surface; until a setter stores a new one, onSurfaceChanged has nothing to
        // apply.
        mSurfaceHolder = null;
        mSurfaceView = null;
        mSurface = null;
        if (mPlayerImpl != null) {
            mPlayerImpl.setDisplay(null);
        }
    }

    public void setViewport(int width, int height) {
        /* the platform player scales to its surface */
    }

    /** Player-specific parameters; the platform player takes none. */
    public void configure(int primary, int secondary) {
    }

    public void resume() {
        // Synchronous start on the calling thread, unlike resumeAsync.
        start();
    }

    public PlayerTrackInfo[] getTrackInfo() {
        return getTracks();
    }

    /** Limits the stream's quality; the platform player picks its variant itself. */
    public void selectBandwidth(int bandwidth, int limit) {
    }

    public void selectLanguage(String language, String channels) throws IllegalStateException {
        selectLanguage(language);
    }

    public void setOnQOSListener(PlayerQOS.IMediaPlayerQOSListener listener) {
        mQOSListener = listener;
    }

    public void setOnTimedTextListener(OnTimedTextListener listener) {
        mTimedTextListener = listener;
    }

    public void setOnTitleChangedListener(OnTitleChangedListener listener) {
        mTitleChangedListener = listener;
    }

    public void addListener(IMediaPlayerEventsListener listener) {
        addMediaPlayerEventsListener(listener);
    }

    public void addListener(PlaybackStateListener listener) {
        // The list allows duplicates, so a listener added twice is told twice, and remove takes
        // out one occurrence.
        mPlaybackStateListeners.add(listener);
    }

    public void removeListener(PlaybackStateListener listener) {
        mPlaybackStateListeners.remove(listener);
    }

    /** Told when playback resumes, pauses or stops. */
    public interface PlaybackStateListener {
        void onResume();

        void onPause();

        void onStopped();
    }

    public interface OnSourcePreparedListener {
        void onSourcePrepared();
    }

    public void setSourceOnPreparedListener(OnSourcePreparedListener sourcePreparedListener) {
        mSourcePreparedListener = sourcePreparedListener;
    }

    @SuppressWarnings({"PublicInnerClass", "PublicField", "unused"})
    public static class PlayerTrackInfo extends com.talnemex.tv.player.PlayerTrackInfo {
        public static final int MEDIA_TRACK_TYPE_UNKNOWN = 0;
        public static final int MEDIA_TRACK_TYPE_VIDEO = 1;
        public static final int MEDIA_TRACK_TYPE_AUDIO = 2;
        public static final int MEDIA_TRACK_TYPE_TIMEDTEXT = 3;
        public static final String BANDWIDTH_AUTO = "auto";
        final String mResolution;
        final String mLanguage;
        final int mTrackType;
        final String mSizeMb;
        final String mBandwidth;

        public int getTrackType() {
            return mTrackType;
        }

        public String getLanguage() {
            return mLanguage;
        }

        public String getResolution() {
            return mResolution;
        }

        public String getSize() {
            return mSizeMb;
        }

        public String getBandwidth() {
            return mBandwidth;
        }

        // Arguments are reused by type: VIDEO(1, "1920x1080", "12.5", "auto") gives resolution
        // "1920x1080", size "12.5" and no language; AUDIO keeps only language and bandwidth; other
        // types keep only type and bandwidth.
        public PlayerTrackInfo(int trackType, String language, String resolution, String bandwidth) {
            // The superclass receives the arguments as given, before they are reassigned by track
            // type.
            super(trackType, false, 0, language, resolution, bandwidth);
            mTrackType = trackType;
            mBandwidth = bandwidth;
            switch (mTrackType) {
                case MEDIA_TRACK_TYPE_VIDEO:
                    this.mLanguage = null;
                    mResolution = language;
                    mSizeMb = resolution;
                    break;
                case MEDIA_TRACK_TYPE_AUDIO:
                    this.mLanguage = language;
                    mResolution = null;
                    mSizeMb = null;
                    break;
                default:
                    this.mLanguage = null;
                    mResolution = null;
                    mSizeMb = null;
                    break;
            }
        }
    }

    public static class StorageTrackInfo {
        public String mId;
        public int mDuration;
        public double mExpirationDate;

        public StorageTrackInfo(String id, int duration, double expirationDate) {
            this.mId = id;
            this.mDuration = duration;
            this.mExpirationDate = expirationDate;
        }
    }
}
