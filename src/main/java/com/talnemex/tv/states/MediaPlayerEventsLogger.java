package com.talnemex.tv.states;

import com.talnemex.tv.player.IMediaPlayer;
import com.talnemex.utils.LogTv;

/**
 * Writes each player event to the debug log.
 */
public class MediaPlayerEventsLogger implements IMediaPlayerEventsListener {

    private static final String TAG = "MediaPlayerEvents";

    @Override public void onAttachMediaPlayer(IMediaPlayer player) { LogTv.d(TAG, "attach ", player); }
    @Override public void onSetDataSource(String path, int seek) { LogTv.d(TAG, "setDataSource ", path, " seek ", seek); }
    @Override public void onPrepareAsync() { LogTv.d(TAG, "prepareAsync"); }
    @Override public void onPrepareSync() { LogTv.d(TAG, "prepare"); }
    @Override public void onStart() { LogTv.d(TAG, "start"); }
    @Override public void onPause() { LogTv.d(TAG, "pause"); }
    @Override public void onStop() { LogTv.d(TAG, "stop"); }
    @Override public void onReset() { LogTv.d(TAG, "reset"); }
    @Override public void onRelease() { LogTv.d(TAG, "release"); }
    @Override public void onPrepared() { LogTv.d(TAG, "onPrepared"); }
    @Override public void onCompletion() { LogTv.d(TAG, "onCompletion"); }
    @Override public void onSeekComplete() { LogTv.d(TAG, "onSeekComplete"); }
    @Override public void onBufferingUpdate(int percent) { LogTv.d(TAG, "onBufferingUpdate ", percent); }
    @Override public void onVideoSizeChanged(int width, int height) { LogTv.d(TAG, "onVideoSizeChanged ", width, "x", height); }
    @Override public void onInfo(int what, int extra) { LogTv.d(TAG, "onInfo ", what, " ", extra); }
    @Override public void onError(int what, int extra) { LogTv.d(TAG, "onError ", what, " ", extra); }
}
