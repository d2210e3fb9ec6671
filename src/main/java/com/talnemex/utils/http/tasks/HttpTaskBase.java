/*
 * Runs one HTTP request synchronously from run(). A subclass builds the request in
 * onCreateHttpRequest and gets a hook in onHttpRequestCreated. The request is then executed with
 * the application-wide HttpClient, and the status code and response go to onTaskComplete. Failures
 * are reported through onTaskComplete with status -1 and a null response, except unknown-host
 * errors while sOfflineSupported is set, which are only logged.
 */
package com.talnemex.utils.http.tasks;

import com.talnemex.baselib.app.ApplicationBase;
import com.talnemex.utils.LogTv;

import java.io.IOException;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;

public abstract class HttpTaskBase implements Runnable {
	private static final String ACCEPT_ENCODING = "Accept-Encoding";
	private static final String COMPRESSION = "compress, gzip";
	private static final String ENCODING_GZIP = "gzip";
	private static final String CONTENT_ENCODING = "Content-Encoding";
	private static final String CONTENT_LENGTH = "content-length";
	public static String sVipHeader = null;

	/**
	 * When true, an UnknownHostException is treated as an expected offline state: it is logged as
	 * a warning and no failure callback is made.
	 */
	public static boolean sOfflineSupported = false;
	/**
	 * Set once makeRequest returns, whether the request succeeded or failed.
	 */
	protected boolean mIsExecuted = false;

	@Override
	public void run() {

		makeRequest();

		mIsExecuted = true;

	}

	private void makeRequest() {

		try {
			HttpRequestBase httpRequest = onCreateHttpRequest();

			if (httpRequest == null) {
				onDefaultFailure();
			} else {
				onHttpRequestCreated(httpRequest);

				HttpResponse httpResponse = null;
				boolean completed = false;
				try {
					LogTv.d(this, "Send url - ", httpRequest.getURI());
					final HttpClient httpClient = getHttpClient();
					// With no client, neither the success nor the failure callback is made.
					if (httpClient != null) {
						httpResponse = httpClient.execute(httpRequest);
						final StatusLine status = httpResponse.getStatusLine();
						if (status != null) {
							int statusCode = status.getStatusCode();
							LogTv.d(this, "Url - ", httpRequest.getURI().getPath(), ". Status code - ", String.valueOf(statusCode), ". Method - ",
									httpRequest.getMethod());
							// Set before onTaskComplete so that, if the subclass callback throws,
							// the catch below does not report a second completion as a failure.
							completed = true;
							onTaskComplete(statusCode, httpResponse);
						} else {
							LogTv.e(this, "Status Line is null");
							onDefaultFailure();
						}
					}
				} catch (Exception e) {
					if (e instanceof UnknownHostException && sOfflineSupported) {
						LogTv.w(this, e);
					} else {
						LogTv.e(this, e);
						if (!completed) {
							onDefaultFailure();
						}
					}
				} finally {
					// Consumes whatever is left of the entity after onTaskComplete has read it, so
					// the connection behind it is released.
					if(httpResponse != null) {
						HttpEntity entity = httpResponse.getEntity();
						if (entity != null) {
							try {
								entity.consumeContent();
							} catch (IOException e) {
								LogTv.e(this, e);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			if (e instanceof UnknownHostException && sOfflineSupported) {
				LogTv.w(this, e);
			} else {
				LogTv.e(this, e);
				onDefaultFailure();
			}
		}
	}

	private HttpClient getHttpClient() {
		return ApplicationBase.getInstance().getHttpClient();
	}

	private void onDefaultFailure() {
		onTaskComplete(-1, null);
	}

	protected abstract void onTaskComplete(int statusCode, HttpResponse httpResponse);

	protected abstract HttpRequestBase onCreateHttpRequest();

	protected abstract void onHttpRequestCreated(HttpRequestBase request);
}
