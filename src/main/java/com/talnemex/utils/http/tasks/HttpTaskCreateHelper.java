/*
 * Packs a request's URL, request type and GET/POST parameter lists into a Bundle, then rebuilds
 * tasks from such a Bundle, attaching listeners and copying parameters, headers and type through
 * fillParams. Content tasks receive the Bundle itself as their extras, so keys set here travel
 * with the results. It also builds URIs by merging a parameter list with the URL's own query.
 * Through DataLoadReady it turns download status codes into ContentDownloadEventsListener
 * callbacks.
 */
package com.talnemex.utils.http.tasks;

import android.os.Bundle;
import android.text.TextUtils;

import com.talnemex.utils.LogTv;
import com.talnemex.utils.http.OnDataLoadReadyListener;
import com.talnemex.utils.http.ParcNVPair;
import org.apache.http.client.utils.URLEncodedUtils;

import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIUtils;

public class HttpTaskCreateHelper {
	private static final String ENCODING_UTF_8 = "UTF-8";
	/**
	 * Read by the ETag task as its cache key; createArgs never sets it.
	 */
	public static final String KEY_URL_FOR_CACHE = "urlCache";
	public static final String KEY_GET_PARAMS = "getParams";
	public static final String KEY_URL = "url";
	public static final String KEY_REQUEST_TYPE = "request";
	public static final String KEY_POST_PARAMS = "postParams";
	public static final String KEY_HEADER_PARAMS = "headerParams";
	/**
	 * Key under which HttpTaskDownload stores the last Set-Cookie value it receives.
	 */
	public static final String KEY_COOKIE = "_cookie";

	private static final String TAG = HttpTaskCreateHelper.class.getCanonicalName();

	/**
	 * These overloads pass -1 as the request type, the same default the task factories use when
	 * the key is missing.
	 */
	public static Bundle createArtgs(String url) {
		return createArgs(url, null, null, -1);
	}

	public static Bundle createArtgs(String url, int requestType) {
		return createArgs(url, null, null, requestType);
	}

	public static Bundle createArgs(String url, List<? extends ParcNVPair> getParam) {
		return createArgs(url, getParam, null, -1);
	}

	public static Bundle createArgs(String url, List<? extends ParcNVPair> getParam, int requestType) {
		return createArgs(url, getParam, null, requestType);
	}

	public static Bundle createArgs(String url, List<? extends ParcNVPair> getParam, List<? extends ParcNVPair> postParam) {
		return createArgs(url, getParam, postParam, -1);
	}

	/**
	 * The lists are copied into ArrayLists for putParcelableArrayList; a null list leaves its key
	 * absent, and readers treat an absent key like an empty list.
	 */
	public static Bundle createArgs(String url, List<? extends ParcNVPair> getParam, List<? extends ParcNVPair> postParam, int requestType) {
		final Bundle bundle = new Bundle();
		bundle.putString(KEY_URL, url);
		bundle.putInt(KEY_REQUEST_TYPE, requestType);
		if (getParam != null) {
			bundle.putParcelableArrayList(KEY_GET_PARAMS, new ArrayList<ParcNVPair>(getParam));
		}
		if (postParam != null) {
			bundle.putParcelableArrayList(KEY_POST_PARAMS, new ArrayList<ParcNVPair>(postParam));
		}
		return bundle;
	}

	public static HttpTaskNoAnswer createNoAnswerTask(Bundle task) {
		final String url = task.getString(HttpTaskCreateHelper.KEY_URL);
		final ArrayList<ParcNVPair> getParams = task.getParcelableArrayList(HttpTaskCreateHelper.KEY_GET_PARAMS);
		final int requestType = task.getInt(HttpTaskCreateHelper.KEY_REQUEST_TYPE, -1);
		final HttpTaskNoAnswer runTask = new HttpTaskNoAnswer(url, requestType);
		if (getParams != null && !getParams.isEmpty()) {
			runTask.addGetParams(getParams);
		}
		fillParams(runTask, task);
		return runTask;
	}

	public static HttpTaskDownloadCompression createContentTask(Bundle task, OnDataLoadReadyListener listener) {
		final String url = task.getString(HttpTaskCreateHelper.KEY_URL);
		final ArrayList<ParcNVPair> getParams = task.getParcelableArrayList(HttpTaskCreateHelper.KEY_GET_PARAMS);
		final HttpTaskDownloadCompression runTask = new HttpTaskDownloadCompression(url, task);
		if (getParams != null && !getParams.isEmpty()) {
			runTask.addGetParams(getParams);
		}
		runTask.setOnReadyListener(listener);
		fillParams(runTask, task);
		return runTask;
	}

	public static HttpTaskDownloadCompression createContentTask(Bundle task, final ContentDownloadEventsListener contentDownloadEventsListener) {
		final String url = task.getString(HttpTaskCreateHelper.KEY_URL);
		final ArrayList<ParcNVPair> getParams = task.getParcelableArrayList(HttpTaskCreateHelper.KEY_GET_PARAMS);
		final HttpTaskDownloadCompression runTask = new HttpTaskDownloadCompression(url, task);
		runTask.addGetParams(getParams);
		runTask.setOnReadyListener(new DataLoadReady(contentDownloadEventsListener));
		fillParams(runTask, task);
		return runTask;
	}

	public static HttpTaskDownloadCompressionETag createContentETagTask(Bundle task, final ContentDownloadCacheListener contentDownloadCacheListener) {
		final String url = task.getString(HttpTaskCreateHelper.KEY_URL);
		final ArrayList<ParcNVPair> getParams = task.getParcelableArrayList(HttpTaskCreateHelper.KEY_GET_PARAMS);
		final HttpTaskDownloadCompressionETag runTask = new HttpTaskDownloadCompressionETag(url, task);
		if (getParams != null && !getParams.isEmpty()) {
			runTask.addGetParams(getParams);
		}
		// The same listener receives status callbacks through DataLoadReady and 304 notifications
		// through setOnCacheListener.
		runTask.setOnReadyListener(new DataLoadReady(contentDownloadCacheListener));
		runTask.setOnCacheListener(contentDownloadCacheListener);
		fillParams(runTask, task);
		return runTask;
	}

	/**
	 * Header parameters are read only here, and createArgs never writes KEY_HEADER_PARAMS, so
	 * callers have to put them into the Bundle themselves. The request type is always applied, as
	 * -1 when it is absent.
	 */
	public static void fillParams(final HttpTaskNoAnswer runTask, final Bundle task) {
		final List<ParcNVPair> getParams = task.getParcelableArrayList(HttpTaskCreateHelper.KEY_GET_PARAMS);
		if (getParams != null && !getParams.isEmpty()) {
			runTask.addGetParams(getParams);
		}
		final List<ParcNVPair> postParams = task.getParcelableArrayList(HttpTaskCreateHelper.KEY_POST_PARAMS);
		if (postParams != null && !postParams.isEmpty()) {
			runTask.setPostParams(postParams);
		}
		final int requestType = task.getInt(HttpTaskCreateHelper.KEY_REQUEST_TYPE, -1);
		runTask.setRequestType(requestType);

		final List<ParcNVPair> headerParams = task.getParcelableArrayList(HttpTaskCreateHelper.KEY_HEADER_PARAMS);
		if (headerParams != null && !headerParams.isEmpty()) {
			runTask.setHeaderParams(headerParams);
		}
	}

	/**
	 * Returns null for a null Bundle, an empty URL, or when createUri fails.
	 */
	public static URI createUrl(Bundle task) {
		URI result = null;
		if (task != null) {
			final String strUrl = task.getString(KEY_URL);
			if (!TextUtils.isEmpty(strUrl)) {
				List<ParcNVPair> listParams = task.getParcelableArrayList(KEY_GET_PARAMS);
				if (listParams == null) {
					listParams = Collections.emptyList();
				}
				final URI url = createUri(strUrl, new ArrayList<NameValuePair>(listParams));
				result = url != null ? url : null;
			}
		}
		return result;
	}

	public static URI createUri(String url, List<? extends NameValuePair> nameValuePairs) {
		URI result = null;
		if (!TextUtils.isEmpty(url)) {
			List<NameValuePair> listParams = nameValuePairs == null ? new ArrayList<NameValuePair>() : new ArrayList<NameValuePair>(nameValuePairs);
			try {
				final URI selectedURI = new URI(url);
				// With no extra parameters the URL is returned as given; parse runs only to check
				// that the query decodes, its result is discarded, and an IllegalArgumentException
				// sends control to the fallback.
				try {if (listParams.isEmpty()) {
						URLEncodedUtils.parse(selectedURI, ENCODING_UTF_8);
						result = selectedURI;
						return result;
					}
					listParams.addAll(URLEncodedUtils.parse(selectedURI, ENCODING_UTF_8));
				} catch (final IllegalArgumentException e) {
					LogTv.e(TAG, e);
					// Fallback for an undecodable query: everything after the first '?' is
					// URL-encoded as a single string, so '=' and '&' become %3D and %26. Without a
					// '?' past position 0, control falls through and the query is rebuilt from
					// listParams.
					final int index = url.indexOf("?");
					if(index > 0) {
						url = url.substring(0, index + 1) + URLEncoder.encode(url.substring(index + 1), ENCODING_UTF_8);
						result = new URI(url);
						return result;
					}
				}

				final String query = URLEncodedUtils.format(listParams, ENCODING_UTF_8);
				// Rebuilt only from scheme, host, port, raw path, query and fragment, so any
				// user-info in the original URL is not carried over.
				result = URIUtils.createURI(selectedURI.getScheme(), selectedURI.getHost(), selectedURI.getPort(), selectedURI.getRawPath(), query, selectedURI.getFragment());
			} catch (final Exception e) {
				LogTv.e(TAG, e);
			}
		}
		return result;
	}

	/**
	 * Maps a download's status to listener calls: 200 with a body, or 204, counts as success and
	 * calls nothing; 401 and 403 call onNeedAuth; anything else, including -1 from a failed
	 * request, calls onFailure.
	 */
	private static class DataLoadReady implements OnDataLoadReadyListener {
		private final ContentDownloadEventsListener listener;

		public DataLoadReady(final ContentDownloadEventsListener listener) {
			this.listener = listener;
		}

		@Override
		public void onDownloadComplete(int resultCode, HttpResponse response, InputStream istream, Bundle extras) {

			if ((resultCode == 200 && istream != null) || resultCode == 204) {
				// everything OK

			} else if (resultCode == 401 || resultCode == 403) {
				try {
					listener.onNeedAuth(extras);
				} catch (final Exception e) {
					LogTv.e(getClass().getCanonicalName(), e);
					listener.onFailure(extras);
				}
			} else {
				try {
					listener.onFailure(extras);
				} catch (final Exception e) {
					LogTv.e(getClass().getCanonicalName(), e);
					listener.onFailure(extras);
				}
			}
		}

	}
}
