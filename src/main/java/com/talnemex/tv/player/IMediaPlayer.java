/*
 * Defines a player contract modelled on the platform MediaPlayer: data source, surface, prepare,
 * seek, start, pause, stop and release. Its listener interfaces pass the IMediaPlayer itself
 * rather than a platform object. Two default methods build on the rest: setDataSourceSeek sets a
 * source and requests a start position, and isNative asks PlayerUtils to classify the player.
 */
package com.talnemex.tv.player;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.FileDescriptor;
import java.io.IOException;

public interface IMediaPlayer {
    public static final int MEDIA_ERROR_NONE = 0;
    /**
     * Marks no position, for example AndroidMediaPlayer's empty pending seek.
     */
    public static final int UNDEFINED_PLAYBACK_POSITION = -1;
    /**
     * Delay in ms that AndroidMediaPlayer waits after an initial seek before calling start again.
     */
    public static final int START_TO_PAUSE_TIMEOUT = 200;

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setStatistic(boolean enable);

    String[] getStatistic();

    void setDataSource(String path) throws IllegalStateException, IOException, IllegalArgumentException, SecurityException;

    void setDataSource(FileDescriptor fd) throws IllegalStateException, IOException, IllegalArgumentException, SecurityException;

    /** The source, to start at msec (ms, none when not positive): a player not ready to seek keeps the seek for later. */
    default void setDataSourceSeek(String path, int msec) throws IllegalStateException, IOException, IllegalArgumentException, SecurityException {
        setDataSource(path);
        // Zero or a negative value makes no seek call.
        if (msec > 0) {
            seekTo(msec);
        }
    }

    /** Whether this is one of the native players rather than the system's. */
    default boolean isNative() {
        return PlayerUtils.isNative(this);
    }

    void setAudioStreamType(int streamType);

    void setVideoScalingMode(int mode);

    void setDisplay(SurfaceHolder holder);

    void setSurface(Surface surface);

    void setScreenOnWhilePlaying(boolean screenOn);

    void setLooping(boolean isLooping);

    void prepareAsync() throws IllegalStateException, IOException;

    void prepare() throws IllegalStateException, IOException;

    int getCurrentPosition();

    int getDuration();

    void setVolume(float leftVolume, float rightVolume);

    void seekTo(int timeMsec) throws IllegalStateException;

    void start() throws IllegalStateException;

    boolean isPlaying();

    /**
     * Reports whether the view was accepted; AndroidMediaPlayer always returns true.
     */
    boolean setSurfaceView(SurfaceView surface);

    void pause() throws IllegalStateException;

    void release();

    void reset();

    void stop() throws IllegalStateException;

    /**
     * AndroidMediaPlayer returns 0.
     */
    int getPlayerType();

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height);
    }

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mediaPlayer);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mediaPlayer);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mediaPlayer);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnTimedTextListener {
        void onTimedText(IMediaPlayer mp, String text);
    }

    interface OnTitleChangedListener {
        void onTitleChanged(IMediaPlayer mp, String title);
    }
}
