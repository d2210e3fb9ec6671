/*
 * Keeps decoded bitmaps in an LRU cache capped at 3 MiB of pixel bytes and returns them as
 * drawables sized for a request. A lookup tries the exact size key first. It then tries the
 * original-size entry, scaling it and caching the copy. Last, it decodes the file at
 * ImageManager's cache path and caches both the original and any resized copy.
 */
package com.talnemex.utils.imagemanager;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;

import com.talnemex.utils.LogTv;

final class Cache extends LruCache<CacheKey, Bitmap>
{
	private static final int MAX_CACHE_BYTES = 3 * 1024 * 1024;
	
	private final Resources mResources;
	
	public Cache(Resources res)
	{
		super(MAX_CACHE_BYTES);
		mResources = res;
	}
	
	@Override
	protected int sizeOf(CacheKey key, Bitmap value)
	{
		int size = value.getRowBytes() * value.getHeight();
		
		return size;
	}
	
	Drawable getDrawable(String imageUrl, int cx, int cy, int scaleType)
	{
		final CacheKey key = new CacheKey(imageUrl, cx, cy);
		
		Bitmap bitmap = get(key);
		if (bitmap != null)
			return new BitmapDrawable(mResources, bitmap);
		
		if ((cx > 0) || (cy > 0))
		{
			// A zero-size key matches only the stored original, because CacheKey's weak comparison
			// treats zero as the bitmap's base size.
			key.resetSize();
			bitmap = get(key);
			
			if (bitmap != null)
			{
				key.setRealSize(cx, cy, bitmap, scaleType);
				bitmap = Bitmap.createScaledBitmap(bitmap, key.mCx, key.mCy, true);
				put(key, bitmap);
				return new BitmapDrawable(mResources, bitmap);
			}
		}
		
		if ((bitmap = BitmapFactory.decodeFile(getCacheFilePath(imageUrl))) == null)
			return null;
		
		LogTv.i("ImageManager.Cache", "decodeFile: " + imageUrl);
		
		key.setRealSize(0, 0, bitmap, scaleType);
		put(key, bitmap);
		
		// Null when the requested size equals the original, so no second copy is stored.
		CacheKey keyResized = key.newResizedKey(cx, cy, scaleType);
		if (keyResized != null)
		{
			bitmap = Bitmap.createScaledBitmap(bitmap, keyResized.mCx, keyResized.mCy, true);
			put(keyResized, bitmap);
		}
		
		return new BitmapDrawable(mResources, bitmap);
	}
	
	private String getCacheFilePath(String imageUrl)
	{
		return ImageManager.getCacheFilePath(imageUrl);
	}
}
