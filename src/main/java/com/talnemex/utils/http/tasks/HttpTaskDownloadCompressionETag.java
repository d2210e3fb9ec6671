/*
 * Adds conditional GET support. Before a GET request is built, it looks up validators stored for
 * the extras' cache key and sends them as If-None-Match and If-Modified-Since. After a 200 it
 * stores the response's ETag and Last-Modified under that key. A 304 goes to the cache listener
 * instead of the normal download completion. The key comes from the extras, not from the request
 * URL, so none of this happens unless the Bundle or setUrlCacheKey supplies one.
 */
package com.talnemex.utils.http.tasks;

import android.os.Bundle;
import android.text.TextUtils;

import com.talnemex.baselib.app.ApplicationBase;
import com.talnemex.utils.http.CachingHeaders;
import com.talnemex.utils.http.OnCachedPageRecieveListener;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

public class HttpTaskDownloadCompressionETag extends HttpTaskDownloadCompression {
	public static final String KEY_IGNORE_CACHING_HEADERS = "cachingHeadersIgnore";
	protected static final String ETAG = "ETag";
	protected static final String IF_NONE_MATCH = "If-None-Match";
	protected static final String LAST_MODIFIED = "Last-Modified";
	protected static final String IF_MODIFIED_SINCE = "If-Modified-Since";
	/**
	 * Null when KEY_IGNORE_CACHING_HEADERS is set; lookups check that flag directly, and stores
	 * check this null.
	 */
	private final CachingHeaders mCachingHeaders;
	private OnCachedPageRecieveListener mCacheListener;

	public HttpTaskDownloadCompressionETag(String url, Bundle extras) {
		super(url, extras);
		if (!getExtras().getBoolean(KEY_IGNORE_CACHING_HEADERS, false)) {
			mCachingHeaders = ApplicationBase.getInstance().getCachingHeaders();
		} else {
			mCachingHeaders = null;
		}
	}

	public void setOnCacheListener(OnCachedPageRecieveListener listener) {
		mCacheListener = listener;
	}

	@Override
	protected HttpRequestBase onCreateHttpRequest() {
		String url = getUrlCacheKey();
		// The headers must be added before super builds the request; only a GET with a cache key
		// is made conditional.
		if (!getExtras().getBoolean(KEY_IGNORE_CACHING_HEADERS, false) && !TextUtils.isEmpty(url) && isHttpGet()) {
			final CachingHeaders.CachingHeaderData cachingData = mCachingHeaders.getData(url);
			if (cachingData != null) {
				if (!TextUtils.isEmpty(cachingData.etag)) {
					addHeaderParam(IF_NONE_MATCH, cachingData.etag);
				}
				if (!TextUtils.isEmpty(cachingData.lastModified)) {
					addHeaderParam(IF_MODIFIED_SINCE, cachingData.lastModified);
				}
			}
		}
		return super.onCreateHttpRequest();
	}

	@Override
	protected void onTaskComplete(int statusCode, HttpResponse httpResponse) {
		// Without a cache listener, a 304 falls through to the normal completion with status 304.
		if (statusCode == 304 && mCacheListener != null) {
			mCacheListener.onCachedPageRecieve(getExtras());
		} else {
			super.onTaskComplete(statusCode, httpResponse);
		}

		final String cacheKey = getUrlCacheKey();
		// Only a 200 updates the stored validators; a 304 leaves them as they were.
		if (mCachingHeaders != null && !TextUtils.isEmpty(cacheKey) && statusCode == 200) {
			CachingHeaders.CachingHeaderData cachingData = null;
			final Header etagHeader = httpResponse.getFirstHeader(ETAG);
			final Header modifiedHeader = httpResponse.getFirstHeader(LAST_MODIFIED);
			if (etagHeader != null || modifiedHeader != null) {
				String etag = etagHeader != null ? etagHeader.getValue() : null;
				String lastModified = modifiedHeader != null ? modifiedHeader.getValue() : null;
				if (!TextUtils.isEmpty(etag) || !TextUtils.isEmpty(lastModified)) {
					cachingData = new CachingHeaders.CachingHeaderData(etag, lastModified);
				}
			}
			// Passes null when neither header has a value, so a 200 without ETag or Last-Modified
			// replaces the earlier validators with null.
			mCachingHeaders.setTag(cacheKey, cachingData);
		}

	}

	private String getUrlCacheKey() {
		final Bundle extras = getExtras();
		return extras != null ? extras.getString(HttpTaskCreateHelper.KEY_URL_FOR_CACHE) : null;
	}

	public void setUrlCacheKey(String key) {
		final Bundle extras = getExtras();
		if (extras != null) {
			extras.putString(HttpTaskCreateHelper.KEY_URL_FOR_CACHE, key);
		}
	}

}
