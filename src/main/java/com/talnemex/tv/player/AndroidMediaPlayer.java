/*
 * Adapts the platform MediaPlayer to IMediaPlayer. Each listener setter registers this object with
 * the platform player and keeps the caller's listener, and each platform callback is passed on
 * with this wrapper as the player. A seekTo that arrives before playback has started and a
 * non-zero video size has been reported is held in mSeekTo. Either start or that size report then
 * runs checkInitialSeek. It seeks on a worker thread and starts playback again 200 ms later,
 * unless pause, stop or reset changed mPlaybackToken in between.
 */
package com.talnemex.tv.player;

import android.media.MediaPlayer;
import android.view.SurfaceView;

import com.talnemex.utils.LogTv;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AndroidMediaPlayer extends MediaPlayer implements IMediaPlayer, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {
    private IMediaPlayer.OnVideoSizeChangedListener mVideoSizeChangedListener;
    private IMediaPlayer.OnPreparedListener mPreparedListener;
    private IMediaPlayer.OnCompletionListener mCompletionListener;
    private IMediaPlayer.OnSeekCompleteListener mSeekCompleteListener;
    private IMediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener;
    private IMediaPlayer.OnErrorListener mErrorListener;
    private IMediaPlayer.OnInfoListener mInfoListener;

    /**
     * Becomes true at the first video size with a non-zero width or height, and no method here
     * sets it back to false.
     */
    private boolean mIsVideoSizeChangeCalled;
    /**
     * True from start until the next prepare, prepareAsync or stop; together with
     * mIsVideoSizeChangeCalled it decides isReadyForSeek.
     */
    private boolean mStreamStarted;
    /**
     * Pending seek target in ms, or UNDEFINED_PLAYBACK_POSITION (-1) when there is none; a later
     * early seekTo overwrites an earlier one, so only the last is kept.
     */
    private int mSeekTo = UNDEFINED_PLAYBACK_POSITION;
    /** Changed on pause, stop and reset so a deferred restart can see that playback was halted. */
    private volatile int mPlaybackToken;

    @Override
    public void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener listener) {
        // Passing null also unregisters the platform callback, so the forwarding methods below are
        // only called while a non-null listener is stored. The same holds for every setter here.
        super.setOnVideoSizeChangedListener(listener == null ? null : this);
        mVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        super.setOnPreparedListener(listener == null ? null : this);
        mPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        super.setOnCompletionListener(listener == null ? null : this);
        mCompletionListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener listener) {
        super.setOnSeekCompleteListener(listener == null ? null : this);
        mSeekCompleteListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener listener) {
        super.setOnBufferingUpdateListener(listener == null ? null : this);
        mBufferingUpdateListener = listener;
    }

    @Override
    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        super.setOnErrorListener(listener == null ? null : this);
        mErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        super.setOnInfoListener(listener == null ? null : this);
        mInfoListener = listener;
    }

    @Override
    public void setStatistic(boolean enable) {
    }

    @Override
    public String[] getStatistic() {
        return null;
    }

    public void setDataSourceStorage(String path, String id) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
    }

    @Override
    public void seekTo(int msec) throws IllegalStateException {
        // Example: seekTo(5000) before start stores 5000; after start and a 1280x720 size report,
        // checkInitialSeek issues the seek and clears mSeekTo.
        if (isReadyForSeek()) {
            seekToInternal(msec);
        } else {
            mSeekTo = msec;
        }
    }

    @Override
    public boolean setSurfaceView(SurfaceView surface) {
        // A null view clears the display; the result is always true.
        setDisplay(surface == null ? null : surface.getHolder());
        return true;
    }

    @Override
    public void prepare() throws IOException, IllegalStateException {
        super.prepare();
        // Cleared after the platform call, so if prepare throws, the flag keeps its old value; a
        // pending seek then waits for the next start.
        mStreamStarted = false;
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        super.prepareAsync();
        mStreamStarted = false;
    }

    @Override
    public void start() throws IllegalStateException {
        // Runs after mStreamStarted is set, so a pending seek is issued here if a video size was
        // already reported, and otherwise from onVideoSizeChanged.
        super.start();
        mStreamStarted = true;
        checkInitialSeek();
    }

    @Override
    public void stop() throws IllegalStateException {
        super.stop();
        mStreamStarted = false;
        // Bumping the token makes any restart already scheduled by checkInitialSeek skip its
        // start.
        mPlaybackToken++;
    }

    @Override
    public void pause() throws IllegalStateException {
        // Bumped before the platform pause, so a restart that falls due inside the 200 ms window
        // sees the change as early as possible.
        mPlaybackToken++;
        super.pause();
    }

    @Override
    public void reset() {
        mPlaybackToken++;
        super.reset();
    }

    @Override
    public int getPlayerType() {
        return 0;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return mInfoListener.onInfo(this, what, extra);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return mErrorListener.onError(this, what, extra);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        mBufferingUpdateListener.onBufferingUpdate(this, percent);
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        mSeekCompleteListener.onSeekComplete(this);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mCompletionListener.onCompletion(this);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mPreparedListener.onPrepared(this);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // The size listener is told first, before the flag update and the pending seek. Because
        // this method is only reached while a size listener is set, a seek waiting on the size
        // report depends on that listener.
        mVideoSizeChangedListener.onVideoSizeChanged(this, width, height);

        // A 0x0 size is passed on to the listener but does not make the player ready for a seek.
        if (width > 0 || height > 0) {
            mIsVideoSizeChangeCalled = true;
        }

        checkInitialSeek();
    }

    private void startInternal() {
        // Calls the platform start directly, so the delayed restart neither sets mStreamStarted
        // again nor runs checkInitialSeek a second time.
        super.start();
    }

    private void seekToInternal(final int msec) {
        // Clearing the pending target first keeps a later checkInitialSeek from issuing the same
        // seek again.
        mSeekTo = UNDEFINED_PLAYBACK_POSITION;
        super.seekTo(msec);
    }

    /**
     * Returns true only when a pending seek was scheduled. It seeks on a separate thread, then
     * calls start again START_TO_PAUSE_TIMEOUT ms (200) later unless the player was paused,
     * stopped or reset meanwhile.
     */
    private boolean checkInitialSeek() {
        boolean doInitialSeek = true;
        final boolean isReadyForSeek = isReadyForSeek();
        final int seekTo = mSeekTo;

        LogTv.d(this, "Check initial seek. isReadyForSeek - ", isReadyForSeek, ". seek to - ", seekTo);

        if (isReadyForSeek && seekTo != UNDEFINED_PLAYBACK_POSITION) {
            // Cleared on the calling thread before the task is submitted, so a second call made
            // before the worker runs finds nothing pending.
            mSeekTo = UNDEFINED_PLAYBACK_POSITION;

            // A new one-thread executor is made for each initial seek; the seek and the restart
            // run on its thread, not on the caller's.
            final ScheduledExecutorService exec = Executors.newScheduledThreadPool(1);
            // Snapshot compared in the delayed task: any pause, stop or reset in the next 200 ms
            // changes mPlaybackToken and cancels the restart.
            final int playbackToken = mPlaybackToken;
            exec.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        seekToInternal(seekTo);
                        exec.schedule(new Runnable() {
                            @Override
                            public void run() {
                                if (playbackToken == mPlaybackToken) {
                                    startInternal();
                                }
                            }
                        }, START_TO_PAUSE_TIMEOUT, TimeUnit.MILLISECONDS);
                    } finally {
                        // shutdown only stops new submissions. Under the default
                        // ScheduledThreadPoolExecutor policy, the restart already scheduled still
                        // runs, and the thread ends after it.
                        exec.shutdown();
                    }
                }
            });
        } else {
            doInitialSeek = false;
        }

        return doInitialSeek;
    }

    private boolean isReadyForSeek() {
        // Needs both a started stream and a reported non-zero video size; with only one of them,
        // seeks are deferred.
        return mStreamStarted && mIsVideoSizeChangeCalled;
    }
}
