package com.talnemex.utils.imagemanager;

import android.graphics.drawable.Drawable;

import com.talnemex.baselib.app.ApplicationBase;

import java.lang.ref.WeakReference;

/**
 * Contains information about awaiting image target
 * @see ImageManager
 */
final class AwaitingDrawable extends WeakReference<DynamicDrawable>
{
	/**
	 * Stays null until loadFromCache assigns it; run() hands over whatever is held, null included.
	 */
	private Drawable mResult;
	
	private final int mCx, mCy;
	private final int mIdProgress, mIdFail;
	private final int mScaleType;
	
	AwaitingDrawable(DynamicDrawable drawable, int cx, int cy, int idProgress, int idFail, int scaleType)
	{
		super(drawable);
		
		mCx = cx; mCy = cy;
		mIdProgress = idProgress; mIdFail = idFail;
		mScaleType = scaleType;
	}
	
	/**
	 * Retrieve a result image from the Cache.
	 * @param url An image URL
	 * @return true if a result image (cached or fail image) has been set
	 */
	boolean loadFromCache(Cache cache, String url)
	{
		boolean showProgress = false;
		
		if (get() != null)
		{
			if (url != null)
			{
				mResult = cache.getDrawable(url, mCx, mCy, mScaleType);
				
				if (mResult != null)
					 return true;
			}
			
			// When both ids are equal no fail image is assigned and false is returned. A cleared
			// target also returns false without touching the cache.
			if (mIdProgress != mIdFail)
			{
				mResult = ApplicationBase.getInstance().getResources().getDrawable(mIdFail);
				showProgress = true;
			}
		}
		
		return showProgress;
	}

	/**
	 * Attach result image to the specified target.
	 * If the weak reference has been cleared the operation is skipped.
	 */
	void run()
	{
		DynamicDrawable drawable = get();
		if (drawable != null)
			drawable.setDrawable(mResult);
	}
}
