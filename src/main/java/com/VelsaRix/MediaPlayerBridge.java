/*
 * Wraps one android.media.MediaPlayer for a native caller identified by an integer handle. The
 * native side drives playback through the protected methods, and player events flow back through
 * the inner Listener to native callbacks that receive that handle. player() creates the
 * MediaPlayer lazily, and the constructor builds it at once so the Listener can register on it.
 * release() frees the player and zeroes the handle, so every Listener callback drops its event
 * from then on. Calling a method after release() goes through player() again and gets a new
 * MediaPlayer that the Listener was never registered on.
 */
package com.VelsaRix;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;

public class MediaPlayerBridge {
    
	private static final String TAG = "MediaPlayerBridge";
	
	private Listener mListener;
	private MediaPlayer mPlayer;
	/**
	 * Handle passed back to every native callback; 0 means detached, and callbacks forward only
	 * while it is positive.
	 */
	private int mNativeMediaPlayer = 0;

	protected MediaPlayerBridge(int nativeMediaPlayer) {
		Log.i(TAG, "MediaPlayerBridge " + nativeMediaPlayer);
		mNativeMediaPlayer = nativeMediaPlayer;
		// Calling player() here creates the MediaPlayer, so the Listener registers on the same
		// instance the other methods use.
		mListener = new Listener(player());
	}

	protected void setSurface(Surface surface) {
		Log.i(TAG, "setSurface");
		player().setSurface(surface);
	}

	/**
	 * Synchronous prepare that returns false instead of throwing when the player is in the wrong
	 * state or the source cannot be read, so the cause is left only in the log.
	 */
	protected boolean prepare() {
		Log.i(TAG, "prepare");
		boolean result = false;
		try {
			player().prepare();
			result = true;
		} catch (final IllegalStateException e) {
			Log.e(TAG, "Unable to prepare MediaPlayer.", e);
		} catch (final IOException e) {
			Log.e(TAG, "Unable to prepare MediaPlayer.", e);
		}
		return result;
	}

	/**
	 * Returns true once preparation has started; the finished state arrives later through
	 * onPrepared and nativeOnPrepared.
	 */
	protected boolean prepareAsync() {
		Log.i(TAG, "prepareAsync");
		boolean result = false;
		try {
			player().prepareAsync();
			result = true;
		} catch (final IllegalStateException e) {
			Log.e(TAG, "Unable to prepare MediaPlayer.", e);
		}
		return result;
	}

	protected boolean isPlaying() {
		Log.i(TAG, "isPlaying");
		return player().isPlaying();
	}

	protected int getCurrentPosition() {
		Log.i(TAG, "getCurrentPosition");
		return player().getCurrentPosition();
	}

	protected int getDuration() {
		Log.i(TAG, "getDuration");
		return player().getDuration();
	}

	protected void release() {
		Log.i(TAG, "release");
		player().release();
		// Clearing both fields stops the Listener from forwarding any event that arrives after the
		// player was freed.
		mPlayer = null;
		mNativeMediaPlayer = 0;
	}

	protected void reset() {
		Log.i(TAG, "reset");
		player().reset();
	}

	protected void setVolume(float leftVolume, float rightVolume) {
		player().setVolume(leftVolume, rightVolume);
	}

	protected void start() {
		Log.i(TAG, "start");
		player().start();
	}

	protected void stop() {
		Log.i(TAG, "stop");
		player().stop();
	}

	protected void pause() {
		Log.i(TAG, "pause");
		player().pause();
	}

	protected void seekTo(int msec) throws IllegalStateException {
		Log.i(TAG, "seekTo");
		player().seekTo(msec);
	}

	protected void setDataSource(String path) throws IllegalArgumentException,
			SecurityException, IllegalStateException, IOException {
		Log.i(TAG, "setDataSource " + path);
		player().setDataSource(path);
	}

	/**
	 * The MediaPlayer is null only before the constructor's call and after release(), and each of
	 * those cases gets a fresh instance here.
	 */
	private android.media.MediaPlayer player() {
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
		}
		return mPlayer;
	}

	/**
	 * One instance receives all seven event types, and each callback forwards to the matching
	 * native method only while the player exists and the handle is positive.
	 */
	private class Listener implements MediaPlayer.OnPreparedListener,
			MediaPlayer.OnCompletionListener,
			MediaPlayer.OnBufferingUpdateListener,
			MediaPlayer.OnSeekCompleteListener,
			MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener,
			MediaPlayer.OnInfoListener {
		protected Listener(android.media.MediaPlayer player) {
			player.setOnBufferingUpdateListener(this);
			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);
			player.setOnInfoListener(this);
			player.setOnPreparedListener(this);
			player.setOnSeekCompleteListener(this);
			player.setOnVideoSizeChangedListener(this);
		}

		@Override
		public boolean onError(final MediaPlayer mp, final int what,
				final int extra) {
			// Returning true tells MediaPlayer the error was handled, so the completion callback
			// is not invoked for it.
			if ((mPlayer != null) && (mNativeMediaPlayer > 0)) {
				nativeOnError(mNativeMediaPlayer, what, extra);
			}
			return true;
		}

		@Override
		public boolean onInfo(final MediaPlayer mp, final int what,
				final int extra) {
			if ((mPlayer != null) && (mNativeMediaPlayer > 0)) {
				nativeOnInfo(mNativeMediaPlayer, what, extra);
			}
			return true;
		}

		@Override
		public void onVideoSizeChanged(final MediaPlayer mp, final int width,
				final int height) {
			if ((mPlayer != null) && (mNativeMediaPlayer > 0)) {
				nativeOnVideoSizeChanged(mNativeMediaPlayer, width, height);
			}
		}

		@Override
		public void onSeekComplete(final MediaPlayer mp) {
			if ((mPlayer != null) && (mNativeMediaPlayer > 0)) {
				nativeOnSeekComplete(mNativeMediaPlayer);
			}
		}

		@Override
		public void onBufferingUpdate(final MediaPlayer mp, final int percent) {
			if ((mPlayer != null) && (mNativeMediaPlayer > 0)) {
				nativeOnBufferingUpdate(mNativeMediaPlayer, percent);
			}
		}

		@Override
		public void onCompletion(final MediaPlayer mp) {
			if ((mPlayer != null) && (mNativeMediaPlayer > 0)) {
				nativeOnPlaybackComplete(mNativeMediaPlayer);
			}
		}

		@Override
		public void onPrepared(final MediaPlayer mp) {
			if ((mPlayer != null) && (mNativeMediaPlayer > 0)) {
				nativeOnPrepared(mNativeMediaPlayer);
			}
		}

		private native void nativeOnPlaybackComplete(int nativeMediaPlayer);

		private native void nativeOnPrepared(int nativeMediaPlayer);

		private native void nativeOnBufferingUpdate(int nativeMediaPlayer,
				int percent);

		private native void nativeOnSeekComplete(int nativeMediaPlayer);

		private native void nativeOnError(int nativeMediaPlayer, int what,
				int extra);

		private native void nativeOnInfo(int nativeMediaPlayer, int what,
				int extra);

		private native void nativeOnVideoSizeChanged(int nativeMediaPlayer,
				int width, int height);
	}
}
