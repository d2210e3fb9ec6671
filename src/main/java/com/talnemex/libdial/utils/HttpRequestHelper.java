package com.talnemex.libdial.utils;

import com.talnemex.utils.LogTv;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * Plain HTTP GET for the DIAL device description and application URLs.
 */
public class HttpRequestHelper {
	private static final int TIMEOUT_MS = 10000;

	/**
	 * The response with its body read into memory, or null when the request fails.
	 */
	public HttpResponse sendHttpGet(String url) {
		final DefaultHttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT_MS);
		try {
			final HttpResponse response = client.execute(new HttpGet(url));
			if (response.getEntity() != null) {
				response.setEntity(new BufferedHttpEntity(response.getEntity()));
			}
			return response;
		} catch (Exception e) {
			LogTv.e(this, "GET " + url, e);
			return null;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
