/*
 * Connects a TextureView to a media player and measures the rendering frame rate. The adapter
 * registers itself as the view's SurfaceTextureListener and forwards texture created, resized and
 * destroyed events to an IPlayerSurfaceTextureCallback, which may wrap a SurfaceHolder.Callback.
 * Once the texture exists, setToPlayer hands the player a Surface built on it. Each frame update
 * feeds a timestamp into an FPSCounter, which lives from texture availability until destruction,
 * and getFPS reads the rate it last published.
 */
package com.talnemex.tv.player;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;

import com.talnemex.utils.LogTv;

@TargetApi(14)
public class SurfaceAdapterTexture extends SurfaceAdapterAbstract implements TextureView.SurfaceTextureListener {
	/**
	 * Set to null by onDestroy, so every listener method checks it before forwarding.
	 */
	private IPlayerSurfaceTextureCallback mCallback;
	final TextureView mTextureView;
	FPSCounter mCounter = null;
	
	/**
	 * Returns null when the view is not a TextureView, so the caller can try another kind of
	 * adapter.
	 */
	public static final SurfaceAdapterAbstract init(View view, SurfaceHolder.Callback callback) {
		if (view instanceof TextureView) {
			return new SurfaceAdapterTexture((TextureView) view, callback);
		}
		return null;
	}

    public SurfaceAdapterTexture(TextureView textureView, SurfaceHolder.Callback callback) {
        this(textureView, new SurfaceCallbackAdapter(callback));
    }

	public SurfaceAdapterTexture(TextureView textureView, IPlayerSurfaceTextureCallback callback) {
		mTextureView = textureView;
        mCallback = callback;
		mTextureView.getSurfaceTexture();
        mTextureView.setSurfaceTextureListener(this);
	}

    public TextureView getTexture() {
        return mTextureView;
    }
	
	@Override
	public void setToPlayer(IMediaPlayer player) {
		// Before the texture is available there is nothing to wrap, so the player is left
		// unchanged.
		if (mTextureView == null || mTextureView.getSurfaceTexture() == null)
			return;
				
		player.setSurface(new Surface(mTextureView.getSurfaceTexture()));
	}

    @Override
    public void recreateSurface(final Activity activity) {
        if (activity == null || mTextureView == null)
            return;

        // View and listener changes have to run on the UI thread, so the work is posted there. The
        // listener is detached before the counter is replaced and attached again after, so the
        // rate starts over from a fresh counter.
        activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
                LogTv.d(this, " >> SurfaceAdapterTexture.recreateSurface");
				mTextureView.setVisibility(TextureView.INVISIBLE);
				mTextureView.setSurfaceTextureListener(null);
				mCounter = new FPSCounter();
				mTextureView.setSurfaceTextureListener(SurfaceAdapterTexture.this);
				mTextureView.setVisibility(TextureView.VISIBLE);
                System.gc();
                LogTv.d(this, " << SurfaceAdapterTexture.recreateSurface");
			}
		});
    }

    @Override
    public void onDestroy() {
        // Detaches only while this adapter is still the registered listener, so a listener set
        // later by other code stays in place.
        if (mTextureView != null && mTextureView.getSurfaceTextureListener() == this)
            mTextureView.setSurfaceTextureListener(null);
        mCallback = null;
    }

    @Override
	public int getFPS() {
		// -1 means there is no counter yet, or the counter has not finished a full second (see
		// FPSCounter).
		return mCounter != null ? mCounter.getFPS() : -1;
	}

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
        if (mCallback != null)
            mCallback.surfaceCreated();
        mCounter = new FPSCounter();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if(mCallback != null)
            mCallback.surfaceDestroyed();
        if (surface != null) {
            surface.release();
        }
        mCounter = null;
        // Returning true tells TextureView that no more rendering happens on this texture after
        // this call.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if(mCallback != null)
            mCallback.surfaceChanged(width, height);
    }

    @TargetApi(14)
	@Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        if (mCounter != null) {
            // getTimestamp is in nanoseconds, so dividing by 1,000,000 gives milliseconds, e.g.
            // 2,500,000,000 becomes 2500. A zero timestamp falls back to wall-clock time.
            final long textureTimestampMs = surface.getTimestamp() / 1000000L;
            final long timestampMs = 0 == textureTimestampMs ? System.currentTimeMillis() : textureTimestampMs;
            mCounter.newFrame(timestampMs);
        }

    }

	/**
	 * Counts frames over windows of at least 1000 ms. The first frame, or any frame older than the
	 * window start, only sets the start. Example: the start is 5000 and frames arrive from 5040 to
	 * 6000 in 40 ms steps, giving 25 counts. The frame at 6000 closes the window, publishes 25 and
	 * becomes the new start.
	 */
	static class FPSCounter {
		private int mFPSCounter = 0;
		private int mFrameCount = 0;
		private long mTimestampMs = 0;
		private int mFPS = -1;

		/**
		 * Synchronized with the write in newFrame, so another thread reads the published value.
		 */
		protected synchronized int getFPS() {
			return mFPS;
		}
		
		protected void newFrame(long timestamp) {
			if (0 == mTimestampMs || timestamp < mTimestampMs) {
				mTimestampMs = timestamp;
				return;
			}
			
			if (mFrameCount++ == 24) {
				mFrameCount = 0;
			}
			
			if (mFPSCounter++ >= Integer.MAX_VALUE) {
				mFPSCounter = 0;
			}

			final long diff = timestamp - mTimestampMs;
			if (diff >= 1000) {
				LogTv.v(this, "[FPSCounter] rendering fps=", mFPSCounter, " diffMs=", diff);
				mTimestampMs = timestamp;
				synchronized (this) {
					mFPS = mFPSCounter;
				}
				mFPSCounter = 0;
			}
		}
	}

	public interface IPlayerSurfaceTextureCallback {
	    public void surfaceChanged(int width, int height);
	    public void surfaceCreated();
	    public void surfaceDestroyed();
	}

	/**
	 * The wrapped callback always receives a null SurfaceHolder and the RGB_888 format, so it must
	 * not depend on the holder.
	 */
	static final class SurfaceCallbackAdapter implements IPlayerSurfaceTextureCallback {
	    private final SurfaceHolder.Callback callback;

	    public SurfaceCallbackAdapter(SurfaceHolder.Callback callback) {
	        this.callback = callback;
	    }

	    @Override
	    public void surfaceCreated() {
	        this.callback.surfaceCreated(null);
	    }

	    @Override
	    public void surfaceDestroyed() {
	        callback.surfaceDestroyed(null);
	    }

	    @Override
	    public void surfaceChanged(int width, int height) {
	        callback.surfaceChanged(null, PixelFormat.RGB_888, width, height);
	    }
	}

	@Override
	public View getSurface() { return mTextureView; }
}
