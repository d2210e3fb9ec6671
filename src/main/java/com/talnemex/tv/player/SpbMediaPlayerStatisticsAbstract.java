/*
 * A do-nothing implementation of ITalneMexMediaPlayerStatistics. Every callback has an empty body,
 * isEnabled returns false, and onError and onInfo return false. Subclasses can override only the
 * events they need and inherit empty handling for the rest.
 */
package com.talnemex.tv.player;

import android.os.Bundle;

import java.io.InputStream;

import org.apache.http.HttpResponse;

public class SpbMediaPlayerStatisticsAbstract implements ITalneMexMediaPlayerStatistics {

    @Override
    public boolean isEnabled() {
        // Returns false, so an instance that does not override this reports itself as disabled.
        return false;
    }

    ////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        // Returning false reports that the error was not handled here.
        return false;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        // Returning false reports that the info event was not handled here.
        return false;
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {

    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {

    }

    @Override
	public void onCompletion(IMediaPlayer mp) {
		
	}

	@Override
	public void onPrepared(IMediaPlayer mp) {
		
	}

	@Override
	public void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {

	}

    //{ OnDataLoadReadyListener

    @Override
    public void onDownloadComplete(int statusCode, HttpResponse actualResponse, InputStream inputStream, Bundle extras) {

    }
    //} OnDataLoadReadyListener

    @Override
    public void onSetDataSource(IMediaPlayer mp, final String url) {

    }

    @Override
    public void onPrepareAsync(IMediaPlayer mp) {

    }

    @Override
    public void onPrepare(IMediaPlayer mp) {

    }

    @Override
    public void onStart(IMediaPlayer mp) {

    }

    @Override
    public void onPause(IMediaPlayer mp) {

    }

    @Override
    public void onStop(IMediaPlayer mp) {

    }

    @Override
    public void onRelease(IMediaPlayer mp) {

    }

    @Override
    public void onReset(IMediaPlayer mp) {

    }
}
