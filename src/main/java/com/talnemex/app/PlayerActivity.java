/*
 * The player exists only while the SurfaceView's surface does: it is built and prepared when the
 * surface appears, started once prepared, and released when the surface goes, so each new surface
 * plays the intent's address from a fresh player.
 */
package com.talnemex.app;

import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.talnemex.tv.player.IMediaPlayer;
import com.talnemex.tv.player.TalneMexMediaPlayer;
import com.talnemex.utils.LogTv;

/**
 * Plays the stream at the starting intent's address full screen with the application's media
 * player.
 */
public class PlayerActivity extends android.app.Activity implements SurfaceHolder.Callback, IMediaPlayer.OnPreparedListener {

	private static final String TAG = "PlayerActivity";

	/**
	 * Non-null only between surfaceCreated and surfaceDestroyed; null means there is nothing to
	 * release.
	 */
	private TalneMexMediaPlayer mPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final SurfaceView surface = new SurfaceView(this);
		setContentView(surface);
		// The player needs a display holder, so it can only be built once this callback reports
		// the surface.
		surface.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mPlayer = TvApplication.getInstance().createMediaPlayer();
		mPlayer.setDisplay(holder);
		mPlayer.setOnPreparedListener(this);
		// Any exception from setting the source or preparing is logged and closes the screen
		// instead of leaving it blank.
		try {
			mPlayer.setDataSource(getIntent().getDataString());
			// Preparing asynchronously keeps the UI thread free; playback starts in onPrepared.
			mPlayer.prepareAsync();
		} catch (Exception e) {
			LogTv.e(TAG, e);
			finish();
		}
	}

	@Override
	public void onPrepared(IMediaPlayer player) {
		player.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Guards against a surface that goes before setup ran; nulling the field also keeps a
		// second destroy from releasing twice.
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}
}
