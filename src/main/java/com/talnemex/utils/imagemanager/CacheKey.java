package com.talnemex.utils.imagemanager;

import android.graphics.Bitmap;

import com.talnemex.utils.Util;

/**
 * Use weak size comparison. The algorithm tries to use already downloaded
 * or resized bitmaps. Thus zero size means an arbitrary size.
 */
final class CacheKey
{
	private static final int SCALE_TYPE_FIT_XY = 0;
	private static final int SCALE_TYPE_CENTER_INSIDE = 1;
	
	private final String mUrl;
	
	// if mCx = 0 and mCy = 0 => original
	// if mCx = 0 and mCy > 0 => fit height
	// if mCx > 0 and mCy = 0 => fit width
	// else => fixed
	short mCx, mCy;
	
	/**
	 * Zero until setRealSize runs; a key with zero base is only a lookup probe.
	 */
	private short mCxBase, mCyBase;
	
	CacheKey(String url, int cx, int cy)
	{
		mUrl = url;
		// Stored as short, so values above 32767 do not survive the cast.
		mCx = (short)cx;
		mCy = (short)cy;
	}
	
	@Override
	public int hashCode()
	{
		// Only the URL is hashed because equals compares sizes loosely, so every size of one URL
		// must share a bucket.
		return mUrl.hashCode();
	}
	
	@Override
	public boolean equals(Object o)
	{
		boolean rc = false;
		
		try
		{
			CacheKey other = (CacheKey)o;

			if (other.mUrl.equals(mUrl))
			{
				// The side with a known base size does the comparison, so a probe built from a URL
				// and requested size can match a stored key.
				rc = (mCxBase > 0)
					? sizeEquals(other)
					: other.sizeEquals(this);
			}
		}
		catch (Throwable ignored) { }
		
		return rc;
	}
	
	/**
	 * Make size arbitrary.
	 */
	public void resetSize()
	{
		mCx = 0;
		mCy = 0;
	}
	
	/**
	 * Set actual size values from original bitmap.
	 */
	public void setRealSize(int cx, int cy, Bitmap bitmap, int scaleType)
	{
		setRealSize(cx, cy, bitmap.getWidth(), bitmap.getHeight(), scaleType);
	}
	
	/**
	 * Create new size key from current (actual)
	 * @return the key with new size or null if the new size is the same as current.
	 */
	public CacheKey newResizedKey(int cx, int cy, int scaleType)
	{
		CacheKey nk = new CacheKey(mUrl, cx, cy);
		// Called on a key whose mCx and mCy already hold the original size, which serves as the
		// image size here.
		nk.setRealSize(cx, cy, mCx, mCy, scaleType);
		
		return ((mCx == nk.mCx) && (mCy == nk.mCy))
			? null
			: nk;
	}
	
	private final boolean sizeEquals(CacheKey other)
	{
		int cx = other.mCx;
		int cy = other.mCy;
		
		// Zero dimensions in the probe are derived from the base aspect ratio. Example: base
		// 400x300, probe 0x150 gives cx = 400 * 150 / 300 = 200. Reusing mCx when the given side
		// matches avoids a recomputed value differing from the stored one.
		if (cx <= 0)
		{
			if (cy <= 0)
			{
				cx = mCxBase;
				cy = mCyBase;
			}
			else
			{
				cx = (cy == mCy)
					? mCx
					: Util.divRound(mCxBase * cy, mCyBase);
			}
		}
		else
		{
			if (cy <= 0)
			cy = (cx == mCx)
				? mCy
				: Util.divRound(mCyBase * cx, mCxBase);
		}
		
		return (mCx == cx) && (mCy == cy);
	}

	private void setRealSize(int cx, int cy, int cxImage, int cyImage, int scaleType)
	{
		switch (scaleType)
		{
			case SCALE_TYPE_FIT_XY:
				setRealSizeFill(cx, cy, cxImage, cyImage);
				break;
			
			case SCALE_TYPE_CENTER_INSIDE:
				setRealSizeCenterInside(cx, cy, cxImage, cyImage);
				break;
				
			default:
				// Unknown scale types resolve like SCALE_TYPE_FIT_XY.
				setRealSizeFill(cx, cy, cxImage, cyImage); // same as SCALE_TYPE_FIT_XY
		}
	}
	
	private void setRealSizeFill(int cx, int cy, int cxImage, int cyImage)
	{
		mCxBase = (short)cxImage;
		mCyBase = (short)cyImage;
		
		if ((cx <= 0) && (cy <= 0))
		{
			mCx = mCxBase;
			mCy = mCyBase;
		}
		else
		{
			if ((cx <= 0) && (cy > 0))
			{
				mCy = (short)cy;
				mCx = (short)Util.divRound(cxImage * cy, cyImage);
			}
			else
			{
				if ((cx > 0) && (cy <= 0))
				{
					mCy = (short)Util.divRound(cyImage * cx, cxImage);
					mCx = (short)cx;
				}
				else
				{
					mCx = (short)cx;
					mCy = (short)cy;
				}
			}
		}
	}
	
	private void setRealSizeCenterInside(int cx, int cy, int cxImage, int cyImage)
	{
		mCxBase = (short)cxImage;
		mCyBase = (short)cyImage;
		
		if ((cx <= 0) && (cy <= 0))
		{
			mCx = mCxBase;
			mCy = mCyBase;
		}
		else
		{
			if ((cx <= 0) && (cy > 0))
			{
				mCy = (short)cy;
				mCx = (short)Util.divRound(cxImage * cy, cyImage);
			}
			else
			{
				if ((cx > 0) && (cy <= 0))
				{
					mCy = (short)Util.divRound(cyImage * cx, cxImage);
					mCx = (short)cx;
				}
				else
				{
					// Both sides given: scale by the smaller ratio and truncate. Example: base
					// 400x300, request 200x200 gives scale 0.5 and a size of 200x150.
					float xx = (float)cx / mCxBase;
					float yy = (float)cy / mCyBase;
					
					float scale = Math.min(xx, yy);
					mCx = (short)(mCxBase * scale);
					mCy = (short)(mCyBase * scale);
				}
			}
		}
	}
}
