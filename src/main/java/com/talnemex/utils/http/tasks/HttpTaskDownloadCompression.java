/*
 * Asks the server for a gzip body by adding a header before the base download task builds its
 * request. When the response declares gzip encoding, it wraps the body so readers get the unpacked
 * bytes.
 */
package com.talnemex.utils.http.tasks;

import android.os.Bundle;

import com.talnemex.utils.LogTv;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Asks for a gzip-compressed body and hands the listener the unpacked stream.
 */
public class HttpTaskDownloadCompression extends HttpTaskDownload {
	private static final String ACCEPT_ENCODING = "Accept-Encoding";
	private static final String CONTENT_ENCODING = "Content-Encoding";
	private static final String ENCODING_GZIP = "gzip";

	public HttpTaskDownloadCompression(String url, Bundle extras) {
		super(url, extras);
	}

	@Override
	protected HttpRequestBase onCreateHttpRequest() {
		// Added before super builds the request, so that the request includes it.
		addHeaderParam(ACCEPT_ENCODING, ENCODING_GZIP);
		return super.onCreateHttpRequest();
	}

	@Override
	protected InputStream onStreamCreated(InputStream istream, HttpResponse httpResponse) {
		final Header encoding = httpResponse.getFirstHeader(CONTENT_ENCODING);
		// The encoding is matched ignoring case; no body, no encoding or any other encoding falls
		// through to the base handling.
		if (istream != null && encoding != null && ENCODING_GZIP.equalsIgnoreCase(encoding.getValue())) {
			try {
				return new GZIPInputStream(istream);
			} catch (IOException e) {
				LogTv.e(this, e);
				// GZIPInputStream reads the gzip header as it is built, so a bad header fails here
				// and no stream is returned.
				return null;
			}
		}
		return super.onStreamCreated(istream, httpResponse);
	}
}
