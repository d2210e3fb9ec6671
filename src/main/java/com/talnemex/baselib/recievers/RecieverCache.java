/*
 * Keeps recently received page bundles in memory, keyed by request URL, for broadcast senders that
 * deliver loaded data. onReceive stores each non-cached delivery, and getCachedPage serves it
 * back. A missing or empty entry counts as a miss and clears the caching tag for that key.
 * removePageFromCache evicts a page by storing an empty bundle, so the next lookup treats it as a
 * miss.
 */
package com.talnemex.baselib.recievers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.talnemex.baselib.app.ApplicationBase;
import com.talnemex.utils.LruBundlesCache;
import com.talnemex.utils.http.CachingHeaders;

public class RecieverCache extends BaseReciever {

	/**
	 * A broadcast with this flag set is not stored again, so data that was itself served from the
	 * cache is not re-saved.
	 */
	public static final String KEY_IS_CACHED = "cached";

	private final LruBundlesCache mCache = new LruBundlesCache(16);
	private final CachingHeaders mCachingHeaders = ApplicationBase.getInstance().getCachingHeaders();

	public synchronized Bundle getCachedPage(final String requestKey) {
		Bundle ret = null;
		try {
			ret = mCache.getByUrl(requestKey);
			// An empty bundle is the marker written by removePageFromCache, so it is treated the
			// same as absent.
			if (ret == null || ret.isEmpty()) {
				ret = null;
				mCachingHeaders.setTag(requestKey, null);
			}
		} catch (Throwable t) {
			// Any failure reading the cache also counts as a miss and clears the tag.
			mCachingHeaders.setTag(requestKey, null);
		}
		return ret;
	}

	@Override
	public synchronized void onReceive(final Context context, Intent intent) {
		final boolean iscashed = intent.getBooleanExtra(KEY_IS_CACHED, false);
		if (!iscashed) {
			final Bundle page = getData(intent);
			// The page is stored under the "url" extra. A null or empty key is ignored by
			// savePage.
			final String requestKey = intent.getStringExtra("url");
			savePage(page, requestKey);
		}
	}

	protected void savePage(Bundle page, String requestKey) {
		if (!TextUtils.isEmpty(requestKey))
			mCache.putByUrl(requestKey, page);
	}

	public void serializeAll() {
		mCache.serializeAll();
	}

	public void removePageFromCache(final String requestKey) {
		mCache.putByUrl(requestKey, Bundle.EMPTY);
		mCachingHeaders.setTag(requestKey, null);
	}

	/**
	 * Subclasses can override this to pull the page from a different extra.
	 */
	protected Bundle getData(Intent intent) {
		return intent.getBundleExtra("bundle");
	}

}
