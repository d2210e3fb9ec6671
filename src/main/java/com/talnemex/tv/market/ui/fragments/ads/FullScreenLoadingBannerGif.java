/*
 * Shows an animated GIF advertisement in a loading-screen fragment. When the loader delivers the
 * image bytes, the decoder parses them and a target size is computed that fits the banner view
 * while keeping the GIF's aspect ratio. A Handler-driven Runnable then draws one scaled frame at a
 * time and reschedules itself. The Handler is created in onAttach, the animation is posted on
 * resume and removed on pause, and decoded frames are released on stop. Bytes the decoder rejects
 * go to the base class's loading path instead.
 */
package com.talnemex.tv.market.ui.fragments.ads;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.Loader;
import android.widget.ImageView;

import com.talnemex.app.Application;
import com.talnemex.tv.market.items.Advertisement;
import com.talnemex.utils.GifDecoder;
import com.talnemex.utils.GifDecoderScaled;
import com.talnemex.utils.ImageBuffer;
import com.talnemex.utils.LogTv;

public class FullScreenLoadingBannerGif extends FullScreenLoadingBanner {

    private static final String TAG = "BannerGIF";
	/**
	 * Created in onAttach, so every lifecycle method that posts to it relies on the fragment
	 * already being attached.
	 */
	private Handler mHandler;
	/**
	 * Index of the next frame to draw; it wraps to 0 once it reaches the decoder's frame count.
	 */
	private int mCurrentFrame;
	/**
	 * Scaled banner height and width in pixels, set in onLoadFinished; while either is 0 the
	 * animation Runnable draws nothing and stops.
	 */
	private int mResH;
    /**
     * Lower bound, in milliseconds, on how long each frame stays on screen.
     */
    private static final int MIN_GIF_DELAY = 500;
	private int mResW;
	private final GifDecoder mGifDecoder = new GifDecoderScaled();
	
	
	public static FullScreenLoadingBannerGif newInstanceAdGIF(String chName, String chLogoUrl, String chBitrate, Advertisement advert) {
        if(advert != null) {
            // The returned drawable is not stored; only the request to the image manager is made
            // here.
            Application.getInstance().getImageManager().getDrawable(advert.mUrl);
        }
	    final Bundle args = new Bundle(3);
	    args.putString("chName", chName);
	    args.putString("chLogo", chLogoUrl);
	    args.putString("chBitr", chBitrate);
	    args.putParcelable("advert", advert);
	    FullScreenLoadingBannerGif fragment = new FullScreenLoadingBannerGif();		
	    fragment.setArguments(args);
	    return fragment;
	}
	
    public final static FullScreenLoadingBannerGif newInstanceGIF(Bundle args) {
        if (args == null)
            args = new Bundle();
        FullScreenLoadingBannerGif fragment = new FullScreenLoadingBannerGif();
        // Overwrites any "aTag" already present in the caller's bundle.
        args.putString("aTag", TAG);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
    	mHandler = new Handler();
	}    
    
	@Override
    public void onPause(){
    	mHandler.removeCallbacks(mImageSetter);
        super.onPause();
    }
    
    @Override
    public void onResume(){
    	super.onResume();
        mHandler.post(mImageSetter);
    }
	
    private Runnable mImageSetter = new Runnable() {
    	public void run(){
    		LogTv.d(TAG, "new Gif Image");
    		// Dropping pending copies of this Runnable first keeps at most one frame update
    		// scheduled, even when onResume and onLoadFinished both post it.
    		mHandler.removeCallbacks(this);
    		int count = mGifDecoder.getFrameCount();
    		// With no frames or no computed size the Runnable returns without rescheduling, so the
    		// animation stays stopped until it is posted again.
    		if(count!=0 && mResH >0 && mResW >0){
    			if(mCurrentFrame >= count)
    				mCurrentFrame = 0;  			
    	    	setGifImage(mCurrentFrame, mBitmap,  mResH, mResW, mGifDecoder, mBanner);
    	    	int delay = mGifDecoder.getDelay(mCurrentFrame);
    			mCurrentFrame++;
                // Example: a frame delay of 100 ms becomes 500 ms, while 800 ms is kept.
                delay = delay < MIN_GIF_DELAY  ? MIN_GIF_DELAY  : delay;
    			mHandler.postDelayed(mImageSetter, delay);
    		} 
    	}
    };	
	
	@Override
	public void onLoaderReset(Loader<ImageBuffer> loader) {
	}

	protected void setGifImage(int currentFrame,Bitmap currentBanner,  int resH, int resW, GifDecoder gifDecoder, ImageView banner) {
		if(banner!=null)  {
			Bitmap bb = gifDecoder.getFrame(currentFrame);
			// bb may be null 
			// if GifDecoder.recycleFrames() method is called while this handler
			// sheduled for recycling its currentBanner bitmap
			if(bb!=null && !bb.isRecycled()) {	
				// Scales the decoded frame to resW by resH; the new bitmap is shown first and only
				// then is the passed currentBanner recycled.
				Bitmap newBanner = Bitmap.createScaledBitmap(bb, resW, resH, true); //TODO: on demand bitmap creation?			
				banner.setImageBitmap(newBanner);
				// currentBanner may be null if this handler was cancelled
				// at the beginning of this method and then restarted 
				if(currentBanner!=null){
					currentBanner.recycle();
				}
			}
		}
	}
	
	@Override
	public void onLoadFinished(Loader<ImageBuffer> loader, ImageBuffer imageBuffer) {
	    // Calling onBannerLoaded() to retrieve fragment from loading screen if banner cannot be loaded
	    onBannerLoaded();
	    if (imageBuffer == null) {
	        // message "cannot load ..."
	        LogTv.e(TAG, "Cannot load image " + mAdvert.mUrl);
	    } else {
	    	int status;
	        status = mGifDecoder.read(imageBuffer.getBuffer());
	        // A nonzero read status hands the buffer to the base class's handling instead of
	        // animating.
	        if(status != 0){
	        	super.onLoadFinished(loader,imageBuffer);
	        }else{
	        	if(mBanner != null){
	        		int realH = mGifDecoder.getHeight();
	        		int realW = mGifDecoder.getWidth();
	        		int h = mBanner.getHeight();
	        		int w = mBanner.getWidth();
	        		LogTv.d(TAG, "BannerLoaded: realW #" + realW + " realH #" + realH + " w #" + w + " h #" + h);
	        		double koef1 = (double)h/(double)realH;
	        		double koef2 = (double)w/(double)realW;	        		
	        		LogTv.d(TAG, "koef1 #" + koef1 + " koef2 #" + koef2);
	        		// The smaller ratio makes the whole GIF fit inside the view. Example: a
	        		// 200x100 GIF in an 800x600 view gives ratios 6 for height and 4 for width, so
	        		// koef is 4 and frames become 800x400. A view with zero size gives 0 and keeps
	        		// the animation off.
	        		double koef = Math.min(koef1, koef2);	        		
	        		mResH = (int) (realH * koef);
	        		mResW = (int) (realW * koef);
	        	}
	        	// start GIF
			    if (isResumed()){
			    	boolean posted = mHandler.post(mImageSetter);
			    	LogTv.d(TAG, "Start Gif - " + posted);
			    }
	        }
	    }
	}
	
    @Override
    public void onStop() {
        super.onStop();
        // Frees decoded frames; the null and isRecycled checks in setGifImage cover a frame update
        // that runs after this.
        mGifDecoder.recycleFrames();
    }	
	
		
}
