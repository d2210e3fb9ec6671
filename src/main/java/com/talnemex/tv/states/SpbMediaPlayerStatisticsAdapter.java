package com.talnemex.tv.states;

import android.os.Bundle;

import com.talnemex.tv.player.IMediaPlayer;
import com.talnemex.tv.player.ITalneMexMediaPlayerStatistics;

/**
 * Hands the player's events on to a statistics listener, in its form (with the player), while
 * the listener is enabled.
 */
public class SpbMediaPlayerStatisticsAdapter implements IMediaPlayerEventsListener {

    /**
     * The player's parameters for the statistics (getParams).
     */
    public interface IMediaPlayerParamsProvider {
        Bundle getParams();
    }

    private final ITalneMexMediaPlayerStatistics mStatistics;
    private final IMediaPlayerParamsProvider mParamsProvider;
    private IMediaPlayer mPlayer;

    public SpbMediaPlayerStatisticsAdapter(ITalneMexMediaPlayerStatistics statistics, IMediaPlayerParamsProvider paramsProvider) {
        mStatistics = statistics;
        mParamsProvider = paramsProvider;
    }

    public Bundle getParams() {
        return mParamsProvider.getParams();
    }

    private boolean on() {
        return mStatistics.isEnabled();
    }

    @Override public void onAttachMediaPlayer(IMediaPlayer player) { mPlayer = player; }
    @Override public void onSetDataSource(String path, int seek) { if (on()) mStatistics.onSetDataSource(mPlayer, path); }
    @Override public void onPrepareAsync() { if (on()) mStatistics.onPrepareAsync(mPlayer); }
    @Override public void onPrepareSync() { if (on()) mStatistics.onPrepare(mPlayer); }
    @Override public void onStart() { if (on()) mStatistics.onStart(mPlayer); }
    @Override public void onPause() { if (on()) mStatistics.onPause(mPlayer); }
    @Override public void onStop() { if (on()) mStatistics.onStop(mPlayer); }
    @Override public void onReset() { if (on()) mStatistics.onReset(mPlayer); }
    @Override public void onRelease() { if (on()) mStatistics.onRelease(mPlayer); }
    @Override public void onPrepared() { if (on()) mStatistics.onPrepared(mPlayer); }
    @Override public void onCompletion() { if (on()) mStatistics.onCompletion(mPlayer); }
    @Override public void onSeekComplete() { if (on()) mStatistics.onSeekComplete(mPlayer); }
    @Override public void onBufferingUpdate(int percent) { if (on()) mStatistics.onBufferingUpdate(mPlayer, percent); }
    @Override public void onVideoSizeChanged(int width, int height) { if (on()) mStatistics.onVideoSizeChanged(mPlayer, width, height); }
    @Override public void onInfo(int what, int extra) { if (on()) mStatistics.onInfo(mPlayer, what, extra); }
    @Override public void onError(int what, int extra) { if (on()) mStatistics.onError(mPlayer, what, extra); }
}
