package com.talnemex.tv.states;

import com.talnemex.tv.player.IMediaPlayer;

/**
 * Every call made on a TalneMexMediaPlayer and every event its player reports, in order.
 */
public interface IMediaPlayerEventsListener {

    void onAttachMediaPlayer(IMediaPlayer player);

    void onSetDataSource(String path, int seek);

    void onPrepareAsync();

    void onPrepareSync();

    void onStart();

    void onPause();

    void onStop();

    void onReset();

    void onRelease();

    void onPrepared();

    void onCompletion();

    void onSeekComplete();

    void onBufferingUpdate(int percent);

    void onVideoSizeChanged(int width, int height);

    void onInfo(int what, int extra);

    void onError(int what, int extra);
}
