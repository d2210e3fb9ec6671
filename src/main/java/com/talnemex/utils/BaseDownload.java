package com.talnemex.utils;

import com.talnemex.baselib.app.ApplicationBase;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Base of the plain downloads; gives them the application's configured HTTP client.
 */
public abstract class BaseDownload {

	public static DefaultHttpClient GetHttpClient() {
		return ApplicationBase.getInstance().getHttpClient();
	}

	/** Bits of usesParamsGet / usesParamsPost: the application's generic params (locale). */
	public static final int PARAMS_GENERIC = 1;
	/** Bits of usesParamsGet / usesParamsPost: the device's auth params (device id, platform, version). */
	public static final int PARAMS_AUTH = 2;

	protected String m_url;
	protected int m_usesParamsGet;
	protected int m_usesParamsPost;
	protected int m_paramsDelivery;
	private java.util.TreeMap<String, String> m_headerParams;

	protected BaseDownload() {
	}

	protected BaseDownload(String url, int usesParamsGet, int usesParamsPost, int paramsDelivery) {
		m_url = url;
		m_usesParamsGet = usesParamsGet;
		m_usesParamsPost = usesParamsPost;
		m_paramsDelivery = paramsDelivery;
	}

	/** The extra headers of the request, by name; filled by subclasses before the request is built. */
	protected synchronized java.util.TreeMap<String, String> HttpHeaderParams() {
		if (m_headerParams == null) {
			m_headerParams = new java.util.TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		}
		return m_headerParams;
	}

	/** The header params set so far, or null when none were set (unlike HttpHeaderParams, this makes none). */
	public java.util.TreeMap<String, String> HttpHeaderParamsWeak() {
		return m_headerParams;
	}

	public String GetURL() {
		return m_url;
	}

	private static com.talnemex.utils.http.GetParams collectParams(int uses) {
		final com.talnemex.utils.http.GetParams params = new com.talnemex.utils.http.GetParams();
		final ApplicationBase app = ApplicationBase.getInstance();
		if ((uses & PARAMS_GENERIC) != 0) app.fillGenericParams(params);
		if ((uses & PARAMS_AUTH) != 0) app.fillAuthParams(params);
		return params;
	}

	/**
	 * A GET of the url, or a POST when params go in the body; the chosen GET params are added to
	 * the query, and the header params are set.
	 */
	protected org.apache.http.client.methods.HttpRequestBase GetHttpRequest() throws java.io.UnsupportedEncodingException {
		String url = m_url;
		final com.talnemex.utils.http.GetParams getParams = collectParams(m_usesParamsGet);
		if (!getParams.isEmpty()) {
			url += (url.indexOf('?') >= 0 ? "&" : "?")
					+ org.apache.http.client.utils.URLEncodedUtils.format(getParams, "UTF-8");
		}
		final com.talnemex.utils.http.GetParams postParams = collectParams(m_usesParamsPost);
		final org.apache.http.client.methods.HttpRequestBase request;
		if (postParams.isEmpty()) {
			request = new org.apache.http.client.methods.HttpGet(url);
		} else {
			final org.apache.http.client.methods.HttpPost post = new org.apache.http.client.methods.HttpPost(url);
			post.setEntity(new org.apache.http.client.entity.UrlEncodedFormEntity(postParams, "UTF-8"));
			request = post;
		}
		for (java.util.Map.Entry<String, String> header : HttpHeaderParams().entrySet()) {
			request.setHeader(header.getKey(), header.getValue());
		}
		return request;
	}

	/** The cookies of one Set-Cookie header, as the request's origin accepts them; none when malformed. */
	protected static java.util.List<org.apache.http.cookie.Cookie> parseCookies(java.net.URI uri, org.apache.http.Header header) {
		final boolean secure = "https".equalsIgnoreCase(uri.getScheme());
		final int port = uri.getPort() >= 0 ? uri.getPort() : (secure ? 443 : 80);
		final String path = android.text.TextUtils.isEmpty(uri.getPath()) ? "/" : uri.getPath();
		final org.apache.http.cookie.CookieOrigin origin = new org.apache.http.cookie.CookieOrigin(uri.getHost(), port, path, secure);
		final org.apache.http.impl.cookie.BrowserCompatSpec spec = new org.apache.http.impl.cookie.BrowserCompatSpec();
		final java.util.List<org.apache.http.cookie.Cookie> accepted = new java.util.ArrayList<org.apache.http.cookie.Cookie>();
		try {
			for (org.apache.http.cookie.Cookie cookie : spec.parse(header, origin)) {
				try {
					spec.validate(cookie, origin);
					accepted.add(cookie);
				} catch (org.apache.http.cookie.MalformedCookieException e) {
					LogTv.d("BaseDownload", "cookie rejected: ", e.getMessage());
				}
			}
		} catch (org.apache.http.cookie.MalformedCookieException e) {
			LogTv.e("BaseDownload", e);
		}
		return accepted;
	}
}
