/*
 * Adds result delivery to the no-answer task. On completion it records the status code and the
 * last Set-Cookie value in an extras Bundle. It opens the response body unless Content-Length
 * marks it as almost empty, and lets subclasses wrap the stream through onStreamCreated. It then
 * hands status, response, stream and extras to the OnDataLoadReadyListener. The extras also carry
 * the request URL and the creation time set in the constructor.
 */
package com.talnemex.utils.http.tasks;

import android.os.Bundle;
import android.text.TextUtils;

import com.talnemex.utils.LogTv;
import com.talnemex.utils.http.OnDataLoadReadyListener;
import com.talnemex.utils.http.OnHttpRequestCreatedListener;

import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

public class HttpTaskDownload extends HttpTaskNoAnswer {
	public static final String COOKIE = "Cookie";
	public final static String SET_COOKIE = "Set-Cookie";
	private static final String CONTENT_LENGTH = "content-length";
	/**
	 * Bodies whose Content-Length is below this value (0 to 2 bytes) count as empty, and no stream
	 * is opened for them.
	 */
	private static final int MAGIC_CONSTANT_MIN_CONTENT_LENGHT = 3;

	private OnHttpRequestCreatedListener mCreatedListener;
	private OnDataLoadReadyListener mReadyListener;
	private final Bundle mExtras;
	private Object mTag;

	/**
	 * The caller's Bundle is used directly, not copied, so "_crT", "url" and later "_resCode" and
	 * the cookie are written into it; an existing "_crT" is kept, so a reused Bundle keeps its
	 * first creation time.
	 */
	public HttpTaskDownload(String url, Bundle extras, int reqType) {
		super(url, reqType);
		if (extras == null) {
			mExtras = new Bundle();
			mExtras.putLong("_crT", System.currentTimeMillis());
		} else {
			if (!extras.containsKey("_crT")) {
				extras.putLong("_crT", System.currentTimeMillis());
			}
			mExtras = extras;
		}
		mExtras.putString("url", url);
	}

	public HttpTaskDownload(String url, Bundle extras) {
		this(url, extras, -1);
	}

	public void setOnRequestCreatedListener(OnHttpRequestCreatedListener listener) {
		mCreatedListener = listener;
	}

	public void setOnReadyListener(OnDataLoadReadyListener listener) {
		mReadyListener = listener;
	}

	public Bundle getExtras() {
		return mExtras;
	}

	public void setCookie(String cookie) {
		addHeaderParam(COOKIE, cookie);
	}

	public void setTag(Object object) {
		mTag = object;
	}

	public Object getTag() {
		return mTag;
	}

	@Override
	protected void onHttpRequestCreated(HttpRequestBase request) {
		super.onHttpRequestCreated(request);
		if (mCreatedListener != null) {
			mCreatedListener.onHttpRequestCreated(request);
		}
	}

	@Override
	protected void onTaskComplete(int statusCode, HttpResponse httpResponse) {
		super.onTaskComplete(statusCode, httpResponse);
		mExtras.putInt("_resCode", statusCode);
		readCookie(mExtras, httpResponse);
		InputStream contentInputStream = null;
		// Any exception while opening the body is logged; the finally block still notifies the
		// listener, with a null stream in that case.
		try {
			if (!checkEmptyResponse(httpResponse)) {
				HttpEntity entity = httpResponse.getEntity();
				contentInputStream = entity.getContent();
				contentInputStream = onStreamCreated(contentInputStream, httpResponse);
			}

		} catch (Exception e) {
			LogTv.e(this, e);
		} finally {
			if (mReadyListener != null) {
				mReadyListener.onDownloadComplete(statusCode, httpResponse, contentInputStream, mExtras);
			}
		}
	}

	/**
	 * Hook for the stream the listener receives; by default it is passed through unchanged.
	 */
	protected InputStream onStreamCreated(InputStream istream, HttpResponse httpResponse) {
		return istream;
	}

	private void readCookie(Bundle extras, HttpResponse httpResponse) {
		if (httpResponse != null) {
			// Only the last Set-Cookie header is kept; nothing is written when it is absent or
			// empty, so an earlier value in the Bundle stays.
			Header cookie = httpResponse.getLastHeader(SET_COOKIE);
			if (cookie != null) {
				String val = cookie.getValue();
				if (!TextUtils.isEmpty(val)) {
					extras.putString(HttpTaskCreateHelper.KEY_COOKIE, val);
				}
			}
		}
	}

	/**
	 * A missing Content-Length counts as non-empty; a value of "2" gives true and "3" gives false;
	 * a non-numeric value throws NumberFormatException, which the caller's catch handles.
	 */
	private boolean checkEmptyResponse(HttpResponse response) {
		Header header = response.getFirstHeader(CONTENT_LENGTH);
		if(header != null) {
			int length = Integer.parseInt(header.getValue());
			return length < MAGIC_CONSTANT_MIN_CONTENT_LENGHT;
		}
		return false;
	}
}
