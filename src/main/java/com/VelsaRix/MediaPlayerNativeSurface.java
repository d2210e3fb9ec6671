/*
 * Sizes a SurfaceView so video of a given size fits the current screen, and hands the view's
 * holder to a MediaPlayerNative whenever the surface changes. setSurfaveView stores the view and
 * registers the holder callback. setSurfaceSize records the video dimensions and, while
 * mNeedRecreateSurface is true, calls changeSurfaceSize, which fits the video according to
 * mCurrentSize and updates the view's layout parameters. The callback's surfaceChanged passes the
 * holder to the player through setDisplay. reset unregisters the callback and drops the player,
 * and it needs a view to have been set first.
 */
package com.VelsaRix;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;

public class MediaPlayerNativeSurface
{
	private final String TAG = getClass().getName();
	
	/**
	 * Scaling mode, one of the SURFACE_ constants below, where 0 is best fit; a value matching
	 * none of them leaves the screen size as it is, the same as fill.
	 */
	int mCurrentSize = 0;
	private static final int SURFACE_BEST_FIT = 0;
    private static final int SURFACE_FIT_HORIZONTAL = 1;
    private static final int SURFACE_FIT_VERTICAL = 2;
    private static final int SURFACE_FILL = 3;
    private static final int SURFACE_16_9 = 4;
    private static final int SURFACE_4_3 = 5;
    private static final int SURFACE_ORIGINAL = 6;
    
    private MediaPlayerNative mMediaPlayer = null;
    /**
     * When false, setSurfaceSize only records the video size and leaves the layout untouched.
     */
    public boolean mNeedRecreateSurface = true;
    private SurfaceView mSurface = null;
    private int mVideoVisibleHeight;
    private int mVideoHeight;
    private int mVideoVisibleWidth;
    private int mVideoWidth;
    private int mSarNum;
    private int mSarDen;
	    
    MediaPlayerNativeSurface()
	{
		mMediaPlayer = null;
	}
    
	MediaPlayerNativeSurface(MediaPlayerNative mediaPlayer)
	{
		mMediaPlayer = mediaPlayer;
	}
	
    void setSurfaveView(SurfaceView videoSurface)
    {
        Log.d(TAG, "addCallback " + mSurfaceCallback);
        if (videoSurface == null)
        {
            return;
        }
        
        mSurface = videoSurface;
        mSurface.getHolder().addCallback(mSurfaceCallback);
    }
    
    void reset()
    {
        Log.d(TAG, "removeCallback " + mSurfaceCallback);
        mSurface.getHolder().removeCallback(mSurfaceCallback);
        mMediaPlayer = null;
    }
    
    public void setSurfaceSize(int width, int height)
    {
        Log.d(TAG, "setSurfaceSize w="+width+" h="+height);
        // A zero width or height is ignored and keeps the earlier size in place.
        if (width * height == 0)
        {
            return;
        }
        
        mVideoHeight = height;
        mVideoWidth = width;
        // The sample aspect ratio is fixed at 1:1 and the visible area equals the full frame, so
        // changeSurfaceSize takes its original-size branch and the layout ends up exactly dw by
        // dh.
        mSarNum = 1;
        mSarDen = 1;
        
        mVideoVisibleWidth  = mVideoWidth;
        mVideoVisibleHeight = mVideoHeight;
        
        if (mNeedRecreateSurface)
        {
        	changeSurfaceSize();
        }
    }
    
    private void changeSurfaceSize()
    {
        Log.d(TAG, "changeSurfaceSize mVideoWidth="+mVideoWidth+" mVideoHeight="+mVideoHeight);
        
        // Change surface size
        if (mSurface == null)
        {
        	return;
        }
        
        final SurfaceHolder surfaceHolder = mSurface.getHolder();
        surfaceHolder.setFormat(PixelFormat.RGBX_8888);
        
        Context context = mSurface.getContext();
        if (context == null)
        {
        	return;
        }
        
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null)
        {
        	return;
        }
        
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        
        final boolean isPortrait = context.getResources().getConfiguration().orientation ==
        		Configuration.ORIENTATION_PORTRAIT;
        
        // Swaps the screen dimensions when they disagree with the configured orientation, so dw
        // and dh follow how the device is held; for example, 1080x1920 reported while in landscape
        // becomes 1920x1080.
        if ((screenWidth > screenHeight && isPortrait) ||
        		(screenWidth < screenHeight && !isPortrait))
        {
            int x = screenHeight;
            screenHeight = screenWidth;
            screenWidth = x;
        }
        
        if (screenWidth * screenHeight == 0 || mVideoWidth * mVideoHeight == 0) {
            Log.e(TAG, "Invalid surface size");
            return;
        }
        
        int dw = screenWidth, dh = screenHeight;
        final double density = (double)mSarNum / (double)mSarDen;
        double ar, vw;

        if (density == 1.0) {
            // Use original size
            vw = mVideoVisibleWidth;
            ar = (double)mVideoVisibleWidth / (double)mVideoVisibleHeight;
        } else {
            // Use a sample aspect ratio
            vw = mVideoVisibleWidth * density;
            ar = vw / mVideoVisibleHeight;
        }

        // dar is the screen's aspect ratio and ar is the video's; comparing them decides which
        // side limits the fit.
        final double dar = (double) dw / dh;
        
        switch (mCurrentSize) {
        case SURFACE_BEST_FIT:
            // Best fit keeps the whole video visible. For example, a 1920x1080 screen (dar 1.78)
            // and 640x480 video (ar 1.33) give dar >= ar, so dh stays 1080 and dw becomes
            // (int)(1080*1.33) = 1440.
            if (dar < ar)
                dh = (int) (dw / ar);
            else
                dw = (int) (dh * ar);
            break;
        case SURFACE_FIT_HORIZONTAL:
            dh = (int) (dw / ar);
            break;
        case SURFACE_FIT_VERTICAL:
            dw = (int) (dh * ar);
            break;
        case SURFACE_FILL:
            break;
        // The fixed-ratio modes ignore the video's own ratio and fit a 16:9 or 4:3 box into the
        // screen the same way best fit does.
        case SURFACE_16_9:
        	ar = 16.0 / 9.0;
            if (dar < ar)
                dh = (int) (dw / ar);
            else
                dw = (int) (dh * ar);
            break;
        case SURFACE_4_3:
        	ar = 4.0 / 3.0;
            if (dar < ar)
                dh = (int) (dw / ar);
            else
                dw = (int) (dh * ar);
            break;
        // Uses the video's own pixel size, which can be larger than the screen.
        case SURFACE_ORIGINAL:
            dh = mVideoVisibleHeight;
            dw = (int) vw;
            break;
        }
        
        // The buffer keeps the video's native resolution while the layout below sizes the view,
        // and the surface is scaled to the view.
        surfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
        
        Log.i(TAG, "video Width= " + mVideoWidth + " video Height= " + mVideoHeight );
        
        final ViewGroup.LayoutParams lp = mSurface.getLayoutParams();
        // Scales the display box from the visible area back to the full frame; with the two equal
        // this is just dw and dh, for example 640*1440/640 = 1440.
        lp.width  = mVideoWidth * dw / mVideoVisibleWidth;
        lp.height = mVideoHeight * dh / mVideoVisibleHeight;
        
        Log.i(TAG, "display Width= " + lp.width + " display Height= " + lp.height);
        
        mSurface.setLayoutParams(lp);
        mSurface.invalidate();
    }
    
    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback()
    {
    	@Override
    	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height)
    	{
    		Log.d(TAG, "surfaceChanged width="+width+" height="+height);
    		
    		if (format == PixelFormat.RGBX_8888)
    		{
    			Log.d(TAG, "Pixel format is RGBX_8888");
    		}
    		else if (format == PixelFormat.RGB_565)
    		{
    			Log.d(TAG, "Pixel format is RGB_565");
    		}
    		else if (format == ImageFormat.YV12)
    		{
    			Log.d(TAG, "Pixel format is YV12");
    		}
    		else
    		{
    			Log.d(TAG, "Pixel format is other/unknown");
    		}
    		
    		// The player is null after reset or when the no-argument constructor was used, and
    		// then the change is only logged.
    		if (mMediaPlayer != null)
    		{
    			mMediaPlayer.setDisplay(surfaceHolder);
    		}
    	}
    	
    	@Override
    	public void surfaceCreated(SurfaceHolder surfaceHolder)
    	{
    		Log.d(TAG, "surfaceCreated");
    	}
    	
    	@Override
    	public void surfaceDestroyed(SurfaceHolder surfaceHolder)
    	{
    		Log.d(TAG, "surfaceDestroyed");
    	}
    };
}
