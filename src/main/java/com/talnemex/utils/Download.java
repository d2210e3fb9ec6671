/*
 * Performs one HTTP request as a Runnable, taking the request and client from the base class and
 * asking for gzip. For 200, 401 and 403 responses it opens the body stream, unwrapping gzip when
 * the server says so. Every outcome, including any thrown error, ends in a call to
 * OnDownloadComplete, which by default stores the response's Set-Cookie headers and returns the
 * status code; subclasses can override it to read the body. The response entity is consumed in
 * finally after that call returns.
 */
package com.talnemex.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

public class Download extends BaseDownload implements Runnable {
	
	private static final int MAGIC_CONSTANT_MIN_CONTENT_LENGHT = 3;
	private static final String ENCODING_GZIP = "gzip";
	public static final String CONTENT_LENGTH = "content-length";
	
	protected int m_authorizationTryiesCount = 0;
	protected static final int MAX_AUTHORIZATION_TRYIES_COUNT = 4;
	
	public Download(
			String url,
			int usesParamsGet,
			int usesParamsPost,
			int paramsDelivry) 
	{
		super(url, usesParamsGet, usesParamsPost, paramsDelivry);		
	}
	
	/** Params delivered the plain way (0). */
	public Download(String url, int usesParamsGet, int usesParamsPost) {
		this(url, usesParamsGet, usesParamsPost, 0);
	}

	public void run() {
		InputStream is = null;
		HttpResponse response = null;
		try {
			HttpRequestBase method = GetHttpRequest();
			method.setHeader("Accept-Encoding", "compress, gzip");
			DefaultHttpClient httpClient = GetHttpClient();
			// The route is logged only when logging is on, because working it out calls the route
			// planner an extra time.
			if (LogTv.isLogEnabled()) {
				logRoute(method, httpClient);
			}
			response = httpClient.execute(method);
			StatusLine statusLine = response.getStatusLine();
			LogTv.d(this, "response: " + statusLine);
			if (statusLine == null) {
				throw new IOException("statusLine is null!");
			}
			int statusCode = statusLine.getStatusCode();
			
			// Other status codes leave the stream null but still reach OnDownloadComplete with
			// their code.
			if(statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_UNAUTHORIZED || statusCode == HttpStatus.SC_FORBIDDEN){
				Header contentEncoding = response.getFirstHeader("Content-Encoding");
				HttpEntity entity = response.getEntity();
				Header contentLength = response.getFirstHeader(CONTENT_LENGTH);
				boolean bodyIsSureEmpty = false;
				// A Content-Length of 2, for example, is below the minimum of 3, so the stream
				// stays null; a header value that is not a number throws and sends the run to the
				// failure path.
				if(contentLength != null){
					// bodies shorter than the minimum length are treated as empty
					int len = Integer.parseInt(contentLength.getValue());
					if(len < MAGIC_CONSTANT_MIN_CONTENT_LENGHT)
					bodyIsSureEmpty = true;
				}
	
				if(!bodyIsSureEmpty)
				{
					is = entity.getContent();				
					if(contentEncoding != null)
					{
						if (ENCODING_GZIP.equalsIgnoreCase(contentEncoding.getValue())) 		
							is = new GZIPInputStream (is);
					}
				}
			}
			// The stream must be read within this call, because the finally block consumes the
			// entity afterwards.
			OnDownloadComplete(method.getURI(), statusCode, response, is);

		} catch (Throwable t)
		{
			// Any Throwable, including one thrown by OnDownloadComplete itself, lands here and is
			// reported as code -1 with a null URI, response and stream.
			LogTv.e("Download", "Download \"" + m_url + "\" (" + getClass().getName() + ") failed: " + t.getMessage());

			try
			{
				OnDownloadComplete(null, -1, null, null);
			}
			catch(IOException ioex)
			{
				ioex.printStackTrace();
			}
		} finally
		{
			try{
				// Consuming the entity on both paths finishes the response even when the body was
				// never read or the request failed after executing.
				if (response != null) {
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						entity.consumeContent();
					}
				}
			}
			catch(IOException io)
			{
				io.printStackTrace();
			}
		}
	}
	
	/**
	 * A null requestURI marks the failure call, which skips cookie handling and just returns the
	 * code.
	 */
	protected int OnDownloadComplete(URI requestURI, int code, HttpResponse response, InputStream ist)
			 throws IOException{
	    if (requestURI != null) {
			List<Cookie> cookies = new ArrayList<Cookie>();
			// Cookies from every Set-Cookie header are parsed against the request URI, gathered,
			// and passed together to PreferenceUtil.setCookies under the AUTH_COOKIES key, even
			// when none are found.
			HeaderIterator hi = response.headerIterator("Set-Cookie");
			while (hi.hasNext()) {
				Header header = hi.nextHeader();
				List<Cookie> list = parseCookies(requestURI, header);
				cookies.addAll(list);
			}
            
            PreferenceUtil.setCookies("AUTH_COOKIES", cookies);
            if (LogTv.isLogEnabled() && !cookies.isEmpty()) {
                for (Cookie cookie : cookies) {
                    LogTv.d("Download","COOKIE: Setted cookie for " + cookie.getDomain() + " " + cookie.getName());
                }
            }
        }
		return code;
	}
	
	/**
	 * Works out the route the client's planner would use for this request and logs each hop, then
	 * any default proxy, forced route and local address set in the client parameters. Any
	 * Exception is logged and dropped, so logging cannot stop the download.
	 */
	private void logRoute(HttpRequestBase request, DefaultHttpClient httpClient) {
		try {
			LogTv.d(this, "log route - type: ", request.getMethod(), ". url - ", request.getURI());
			HttpRoutePlanner routePlaner =  httpClient.getRoutePlanner();
			HttpHost target = new HttpHost(request.getURI().getHost(), request.getURI().getPort(), request.getURI().getScheme());
			HttpRoute route = routePlaner.determineRoute(target, request, null);
			for (int i = 0; i < route.getHopCount(); i++)
			{
				HttpHost host = route.getHopTarget(i);
				LogTv.d(this, i, " : ", host.toURI());
			}
			HttpHost proxyHost = (HttpHost) httpClient.getParams().getParameter(ConnRoutePNames.DEFAULT_PROXY);
			HttpRoute forcedRoute = (HttpRoute) httpClient.getParams().getParameter(ConnRoutePNames.FORCED_ROUTE);
			InetAddress localAddr = (InetAddress) httpClient.getParams().getParameter(ConnRoutePNames.LOCAL_ADDRESS);
			if(proxyHost != null){
				LogTv.d(this, "Proxy host: ", proxyHost.toURI());
			}
			if(forcedRoute != null){
				LogTv.d(this, "Route: ", forcedRoute);
			}
			if(localAddr != null){
				LogTv.d(this, "lip: ", localAddr.getHostAddress(), " lhst: ", localAddr.getCanonicalHostName());
			}
		} catch (Exception e) {
			LogTv.e(this, e);
		}
	}

}
