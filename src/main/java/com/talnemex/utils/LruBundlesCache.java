/*
 * Keeps Bundles in memory under string keys with least-recently-used eviction, backed by the
 * serialize and deserialize methods of BundlesCache. On a miss in get, LruCache calls create,
 * which loads the bundle by key and records a hash of its marshalled bytes. On eviction,
 * entryRemoved compares a fresh hash with that record and writes the bundle back only if it
 * changed. Bundles added with put keep a recorded hash of 0, so they are written on eviction
 * unless their hash happens to be 0.
 */
package com.talnemex.utils;

import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.util.LruCache;

import java.util.Arrays;
import java.util.Map;

public class LruBundlesCache extends BundlesCache {
	
	private final MyLruCache mCache;
	
	/**
	 * cacheSize counts entries, since sizeOf is not overridden and each entry weighs 1.
	 */
	public LruBundlesCache( int cacheSize ){
		mCache = new MyLruCache( cacheSize );
	}

	/**
	 * Writes every cached bundle whether or not it changed. It iterates a snapshot copy, so the
	 * cache's access order is left as it was.
	 */
	public void serializeAll(){
				
		Map<String,BundleData> data = mCache.snapshot(); 
		for( Map.Entry<String,BundleData> entry:data.entrySet() ){
			final String key = entry.getKey();
			final BundleData item = entry.getValue();
			serialize(key, item.mData);
		}
	}
	
	@Override
	public void put(String name, Bundle data) {
		BundleData item = new BundleData();
		item.mData = data;
		mCache.put(String.valueOf(name), item);		
	}
	
	@Override
	public Bundle get(String name) {
		BundleData res = mCache.get(String.valueOf(name));
		final Bundle mData;
		if( res != null && res.mData != null ){
			// Sets the class loader held by ParcelUtil on the bundle before it is returned, so
			// that the classes it holds can be unmarshalled.
			res.mData.setClassLoader(ParcelUtil.mBundleClassLoader);
			mData = res.mData;
		}else{
			mData = null;
		}
		return mData;
	}
	
	/**
	 * LruCache calls entryRemoved with evicted true for each entry, so changed bundles are written
	 * out before they are dropped.
	 */
	public void evictAll() {
		mCache.evictAll();
	}

	private static final class BundleData {
		Bundle mData;
		int mFileHash;
	}

	private static int contentHash(Bundle b){
		Parcel p = Parcel.obtain();
		try{
			b.writeToParcel(p, 0);
			return Arrays.hashCode(p.marshall());
		}finally{
			p.recycle();
		}
	}
	
	private class MyLruCache extends LruCache<String, BundleData>{

		public MyLruCache(int maxSize) {
			super(maxSize);
		}
		
		@Override
		protected BundleData create(String key) {
			
			BundleData item = new BundleData();
			item.mData = deserialize(key);
			item.mFileHash = contentHash(item.mData);
			return item;
		}
		
		@Override
		protected void entryRemoved(boolean evicted, String key,
				BundleData oldValue, BundleData newValue) {			
			if( evicted && contentHash(oldValue.mData) != oldValue.mFileHash ){
				serialize(key, oldValue.mData);
			}
		}
	}
}
