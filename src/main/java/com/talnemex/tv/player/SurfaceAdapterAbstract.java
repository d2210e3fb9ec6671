package com.talnemex.tv.player;

import android.app.Activity;
import android.view.SurfaceHolder;
import android.view.View;

import com.talnemex.actionbarcompat.utils.ApiHelper;

/**
 * Abstract class to work with different view renderers.
 *
 */
public abstract class SurfaceAdapterAbstract {

	/** fps of canvas where player can render */
	public static final int SURFACE_VIDEO_FPS = 24;
	
	public static final SurfaceAdapterAbstract createSurface(View surface, SurfaceHolder.Callback callback){
		// Both arguments are required. If either is null, this returns null and leaves visibility
		// untouched.
		if (surface == null || callback == null) 
			return null;
		
		// prepare surface in advance     
		if (surface.getVisibility() != View.VISIBLE)
			surface.setVisibility(View.VISIBLE);

		SurfaceAdapterAbstract surfaceAdapter = null;
		// On API 14 and above the texture adapter is tried first. If it returns null, this falls
		// back to the SurfaceView adapter.
		if (ApiHelper.api(14)) {
			surfaceAdapter = SurfaceAdapterTexture.init(surface, callback);  
		} 
		
		if (surfaceAdapter == null) {
			surfaceAdapter = SurfaceAdapter.init(surface, callback);
		}
		
		return surfaceAdapter;
	}
	
	/** set surface to player */
	public abstract void setToPlayer(IMediaPlayer player); 
	
	/** recreate surface */
	public abstract void recreateSurface(Activity activity);
	
	/** called when player is released */
	public abstract void onDestroy();
	
	/** get fps */
	public abstract int getFPS();





	/** The view the video is drawn on. */
	public abstract View getSurface();
}
