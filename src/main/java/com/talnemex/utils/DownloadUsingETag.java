/*
 * Adds HTTP ETag revalidation to Download. Unless a reload is forced, a request for a URL sends
 * the ETag stored for that URL as If-None-Match. After each 200 response, the response's ETag is
 * recorded for the next request before control passes back to Download.
 */
package com.talnemex.utils;

import com.talnemex.utils.http.ETags;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class DownloadUsingETag extends Download {
	protected static final String IF_NONE_MATCH = "If-None-Match";
	protected static final String ETAG = "ETag";

	public DownloadUsingETag() {
		super(null, 0, 0, 0);
	}
	public DownloadUsingETag(String url, int usesParamsGet, int usesParamsPost) {
		this(url, usesParamsGet, usesParamsPost, false);
	}
	public DownloadUsingETag(String url, int usesParamsGet, int usesParamsPost, boolean forceReload) {
		super(url, usesParamsGet, usesParamsPost, 0);
		// Without a URL there is no key to look up, and forceReload skips the header so the server
		// returns the full body.
		if (url != null && !forceReload)
			SetETag();
	}
	
	/**
	 * Reinitialises a reused instance with the same rules as the four-argument constructor.
	 */
	public void Setup(String url, int usesParamsGet, int usesParamsPost, boolean forceReload) {
		m_url = url;
		m_usesParamsGet = usesParamsGet;
		m_usesParamsPost = usesParamsPost;
		if (url != null && !forceReload)
			SetETag();
	}

	protected void SetETag() {
		String etag = ETags.Get().getTag(m_url);
		if(etag != null) {
			// No header is sent when no tag is stored for this URL.
			HttpHeaderParams().put(IF_NONE_MATCH, etag);
		}
	}
	@Override
	protected int OnDownloadComplete(URI requestURI, int statusCode, HttpResponse response, InputStream data) throws IOException {
		// Only a full 200 response updates the store. A missing or empty ETag header stores null
		// for the URL; any other status, such as 304, leaves the stored tag as it is.
		if (statusCode == HttpStatus.SC_OK) {
			String eTag = null;
			Header h = response.getFirstHeader(ETAG);
			if (h != null) {
				String text = h.getValue();
				if (text.length() > 0)
					eTag = text;
			}
			ETags.Get().setTag(m_url, eTag);
		}
		return super.OnDownloadComplete(requestURI, statusCode, response, data);
	}
}
