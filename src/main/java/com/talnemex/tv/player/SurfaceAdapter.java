/*
 * Wraps a SurfaceView so the player can draw video on it. Construction registers the holder
 * callback and shows the view, setToPlayer hands the view to the player, and onDestroy hides the
 * view and unregisters the same callback.
 */
package com.talnemex.tv.player;

import android.app.Activity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

/**
 * Logic of surface view for video
 *
 */
public class SurfaceAdapter extends SurfaceAdapterAbstract {

	private final SurfaceView mSurfaceView;
	private SurfaceHolder.Callback mCallback;
	
	/** creates surface */
	public static final SurfaceAdapterAbstract init(View surface, SurfaceHolder.Callback callback){
		// The cast throws ClassCastException if the view is not a SurfaceView; only a null view
		// yields null.
		SurfaceView surfaceView = (SurfaceView) surface;
		
		return surfaceView == null ? null : new SurfaceAdapter(surfaceView, callback);
		
	}
	public SurfaceAdapter(SurfaceView surface, SurfaceHolder.Callback callback) {
		mSurfaceView = surface;
		mSurfaceView.getHolder().addCallback(callback);
		mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mSurfaceView.setVisibility(View.VISIBLE);
		mCallback = callback;
	}
	
	@Override
	public void setToPlayer(IMediaPlayer player) {
		player.setSurfaceView(mSurfaceView);
		player.setScreenOnWhilePlaying(true);
	}
	
	@Override
	public void recreateSurface(Activity activity) {
		PlayerUtils.recreateSurfaceHolder(activity, mSurfaceView, mCallback);
	}
	
	@Override
	public void onDestroy() {
		mSurfaceView.setVisibility(View.INVISIBLE);
		// Removes the callback stored by the constructor, so the holder stops reporting surface
		// events to it.
		mSurfaceView.getHolder().removeCallback(mCallback);
	}
	
	@Override
	public int getFPS() { return SurfaceAdapterAbstract.SURFACE_VIDEO_FPS; }





	@Override
	public View getSurface() { return mSurfaceView; }
}
