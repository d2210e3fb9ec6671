/*
 * HTTP helpers on Apache HttpClient: they build a GET or POST with merged query parameters, send
 * it through a newly configured client, and support conditional requests. downloadFile and
 * getStream share one flow: read the ETag stored under the caller's key, build the request, add
 * If-None-Match, execute, then on 200 save the new ETag and deliver the body. A 304 with a stored
 * tag reports "unchanged"; any other status throws IOException. The If-Modified-Since pair is for
 * callers that keep the Last-Modified value themselves.
 */
package com.norvolin.tvlib.utils;

import android.text.TextUtils;
import android.util.Log;

import com.norvolin.tvlib.generic.TvApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpMessage;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.AllClientPNames;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class FileDownloadUtil
{
    private static final String ENCODING_UTF_8 = "UTF-8";

	/**
	 * Connection and socket-read timeouts in milliseconds; 120000 is two minutes.
	 */
	private static final int CONNECTION_TIMEOUT = 120000;
    private static final int SOCKET_TIMEOUT = 120000;
    
    private static final String ETAG            = "ETag";
    private static final String IF_NONE_MATCH   = "If-None-Match";
    private static final String HDR_LAST_MODIFIED      = "Last-Modified";
    private static final String HDR_IF_MODIFIED_SINCE  = "If-Modified-Since";
    
    /**
    *
    * @param keyETag - NULL when not need to check ETag
    */
    public static boolean downloadFile(String url, Map<String, String> getParamsMap, Map<String, String> postParamsMap,
   		File tmp, String keyETag) throws IOException
   {
		Log.d("FileDownloadUtil", "downloadFile: " + url);
		// With a null or empty keyETag, getETag returns null, so no If-None-Match is sent and a
		// 304 cannot count as unchanged.
		String ETag = PreferenceUtil.getETag(TvApplication.getInstance(), keyETag);
    		
		final HttpRequestBase request = getHttpRequest(url, getParamsMap, postParamsMap);
		SetRequestTag(ETag, request);

		final HttpResponse response = getHttpClient().execute(request);
		
		final StatusLine statusLine = response.getStatusLine();
		if (statusLine == null)
		{
			throw new IOException("statusLine is null!");
		}
		final int statusCode = statusLine.getStatusCode();
		switch (statusCode)
		{
		case HttpStatus.SC_OK:
            final HttpEntity ent = response.getEntity();
            // The body goes straight into tmp; the stream is closed in finally even if writeTo
            // throws, which may leave tmp partly written.
            final OutputStream out = new FileOutputStream(tmp);
            try
            {
                ent.writeTo(out);
            }
            finally
            {
                out.close();
            }
            ent.consumeContent();
            // The ETag is saved only after the file is written; a response without an ETag makes
            // setETag remove the stored key, so the next request is unconditional.
            PreferenceUtil.setETag(TvApplication.getInstance(), keyETag, GetTag(response));
            return true;
		case HttpStatus.SC_NOT_MODIFIED:
            // A 304 without a stored tag falls through to default and throws, since nothing was
            // asked to be conditional.
            if (!TextUtils.isEmpty(ETag))
	            return false;
		default:
			throw new IOException("statusCode is not HTTP_OK: "+statusCode);
		}
	}
	
	/**
	*
	* @param keyETag - NULL when not need to check ETag
	*/
	public static InputStream getStream(String url, Map<String, String> getParamsMap, Map<String, String> postParamsMap, String keyETag) throws IOException
	{
		Log.d("FileDownloadUtil", "getStream: " + url);
		String ETag = PreferenceUtil.getETag(TvApplication.getInstance(), keyETag);
    	
   		final HttpRequestBase request = getHttpRequest(url, getParamsMap, postParamsMap);
		SetRequestTag(ETag, request);
		final HttpResponse response = getHttpClient().execute(request);
		final StatusLine statusLine = response.getStatusLine();
		if (statusLine == null)
		{
			throw new IOException("statusLine is null!");
		}
		final int statusCode = statusLine.getStatusCode();
		switch (statusCode)
		{
		case HttpStatus.SC_OK:
            // The tag is saved before the caller reads the body, so a failed read later still
            // leaves the new tag stored.
            PreferenceUtil.setETag(TvApplication.getInstance(), keyETag, GetTag(response));
    		// The caller owns this stream and must close it.
    		return response.getEntity().getContent();
		case HttpStatus.SC_NOT_MODIFIED:
            if (!TextUtils.isEmpty(ETag))
            	return null;
		default:
			throw new IOException("statusCode is not HTTP_OK: "+statusCode);
		}
	}
	
	/**
	 * A new client on each call; user agent and proxy are read from TvApplication at that moment.
	 */
	public static HttpClient getHttpClient()
	{
		final HttpClient client = new DefaultHttpClient();
		final HttpParams httpParams = client.getParams();
		httpParams.setParameter(AllClientPNames.USER_AGENT, TvApplication.getUserAgent());
		HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SOCKET_TIMEOUT);
		final HttpHost proxy = TvApplication.getProxy();
        if (proxy != null)
			httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        return client;
	}
	
	private static HttpRequestBase getHttpRequest(final String url, final Map<String, String> getParamsMap, final Map<String, String> postParamsMap) throws IOException
	{
		Log.d("FileDownloadUtil", "getHttpRequest: " + url);
		HttpRequestBase request;
		try
		{
			final URI originalUri = new URI(url);
			// copied, since the parsed list may be immutable when the URL has no query
    		List<NameValuePair> getParams = new ArrayList<NameValuePair>(URLEncodedUtils.parse(originalUri, ENCODING_UTF_8));
    		if(getParamsMap != null)
    		{
	    		for (Map.Entry<String, String> me : getParamsMap.entrySet())
	    			getParams.add(new BasicNameValuePair(me.getKey(), me.getValue()));
    		}
    		
    		// The query is rebuilt as the URL's own parameters followed by getParamsMap,
    		// duplicates kept; "x=1" plus {y: 2} gives "x=1&y=2". The raw path is used so existing
    		// escapes are not encoded twice.
    		final URI uri = URIUtils.createURI(originalUri.getScheme(), originalUri.getHost(), originalUri.getPort(), originalUri.getRawPath(), URLEncodedUtils.format(getParams, ENCODING_UTF_8), originalUri.getFragment());
    		// Any non-null postParamsMap, even an empty one, turns the request into a POST with a
    		// form-encoded UTF-8 body.
    		if(postParamsMap != null)
    		{
        		final List<NameValuePair> postParams = new ArrayList<NameValuePair>(postParamsMap.size());
	    		for (Map.Entry<String, String> me : postParamsMap.entrySet())
	    			postParams.add(new BasicNameValuePair(me.getKey(), me.getValue()));
	    		
	    		HttpPost postRequest = new HttpPost(uri);
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postParams, ENCODING_UTF_8);
				postRequest.setEntity(entity);
	    		request = postRequest;
    		}
    		else
    			request = new HttpGet(uri);
		}
		catch (URISyntaxException e)
		{
			// Wrapped so callers only have to handle IOException, with the parse error kept as the
			// cause.
			IOException ioException = new IOException("getStream failed because of URISyntaxException:");
			ioException.initCause(e);
			throw ioException;
		}
		return request;
	}

	public static void SetRequestTag(String ETag, HttpMessage Request)
    {
        if (!TextUtils.isEmpty(ETag))
            Request.setHeader(IF_NONE_MATCH, ETag);
    }

    public static String GetTag(HttpMessage Msg)
    {
        // An absent header and an empty value both give null, which setETag treats as a reason to
        // remove the stored tag.
        final Header hdr = Msg.getFirstHeader(ETAG);
        if (hdr != null)
        {
            final String ETag = hdr.getValue();
            if (ETag.length() > 0)
                return ETag;	
        }
        return null;
    }
    
    public static void SetRequestModified(String strTime, HttpMessage Request)
    {
        if (!TextUtils.isEmpty(strTime))
            Request.setHeader(HDR_IF_MODIFIED_SINCE, strTime);
    }

    /**
     * Like GetTag, an empty Last-Modified value counts as absent, so SetRequestModified then adds
     * no header.
     */
    public static String GetLastModified(HttpMessage Msg)
    {
        final Header hdr = Msg.getFirstHeader(HDR_LAST_MODIFIED);
        if (hdr != null)
        {
            final String strTime = hdr.getValue();
            if (strTime.length() > 0)
                return strTime;
        }
        return null;
    }
}
