/*
 * Combines the player's error, info, buffering, seek, completion, prepared and video-size
 * listeners with the download-ready listener into one statistics interface. It adds callbacks for
 * player control calls: setting the data source, preparing, starting, pausing, stopping, releasing
 * and resetting.
 */
package com.talnemex.tv.player;

import com.talnemex.utils.http.OnDataLoadReadyListener;

public interface ITalneMexMediaPlayerStatistics
    extends
        IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnSeekCompleteListener,
        IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnVideoSizeChangedListener,
        OnDataLoadReadyListener{

    boolean isEnabled();
    
    void onSetDataSource(IMediaPlayer mp, String url);
    void onPrepareAsync(IMediaPlayer mp);
    void onPrepare(IMediaPlayer mp);
    void onStart(IMediaPlayer mp);
    void onPause(IMediaPlayer mp);
    void onStop(IMediaPlayer mp);
    void onRelease(IMediaPlayer mp);
    void onReset(IMediaPlayer mp);
}
