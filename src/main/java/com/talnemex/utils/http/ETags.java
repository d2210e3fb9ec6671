/*
 * Keeps a URL-to-ETag map in memory, loaded from a cache file when constructed and written back by
 * Save. Get returns the instance held by the application object. Save writes only after setTag has
 * changed the map.
 */
package com.talnemex.utils.http;

import android.os.Parcel;
import android.text.TextUtils;

import com.talnemex.baselib.app.ApplicationBase;
import com.talnemex.utils.ParcelUtil;

import java.util.HashMap;

public class ETags
{
	private final HashMap<String, String> mTags;
	private static final int FILE_SIGN = 0x26031455;
	private boolean mIsModified;
	private final static String FILE_NAME = "eTags";

	public static ETags Get()
	{
		return ApplicationBase.getInstance().GetETags();
	}

	public ETags()
	{
		HashMap<String, String> vTags = null;
		final Parcel vFile = ParcelUtil.Unpack(ApplicationBase.getCacheFile(FILE_NAME), 65536);
		try
		{
			// The map is read only when the leading int matches FILE_SIGN; a mismatch or any read
			// error leaves an empty map.
			if(vFile.readInt() == FILE_SIGN)
				//noinspection unchecked
				vTags = vFile.readHashMap(ClassLoader.getSystemClassLoader());
		}
		catch(Throwable e)
		{
			// ignore
			e.printStackTrace();
		}
		finally
		{
			// Recycling in finally releases the parcel even when reading throws.
			vFile.recycle();
		}
		if(vTags == null)
			vTags = new HashMap<>(256);
		mTags = vTags;
	}

	public void Save()
	{
		if(mIsModified)
		{
			final Parcel vFile = Parcel.obtain();
			vFile.writeInt(FILE_SIGN);
			//noinspection unchecked
			vFile.writeMap(mTags);
			ParcelUtil.Pack(vFile, ApplicationBase.getCacheFile(FILE_NAME));
			vFile.recycle();
		}
	}

	public String getTag(String url)
	{
		return mTags.get(url);
	}

	public void setTag(String url, String eTag)
	{
		// A null or empty tag removes the entry rather than storing it.
		if(TextUtils.isEmpty(eTag))
			mTags.remove(url);
		else
			mTags.put(url, eTag);
		mIsModified = true;
	}
}
