/*
 * Builds Apache HttpClient requests whose response is discarded. Callers queue query, form, header
 * and per-method parameters, and the overridden hooks turn them into a request.
 * onCreateHttpRequest picks the HTTP method from a numeric type code and the post state, builds
 * the URI from the URL plus query pairs, and attaches a UTF-8 form body for PUT, PATCH and POST.
 * onHttpRequestCreated then applies the headers. No code here clears the parameter lists, so
 * repeated adds and sets keep appending.
 */
package com.talnemex.utils.http.tasks;

import android.text.TextUtils;

import com.talnemex.utils.LogTv;
import org.apache.http.client.utils.URLEncodedUtils;

import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpTrace;
import org.apache.http.client.utils.URIUtils;

public class HttpTaskNoAnswer extends HttpTaskBase {

	private static final String TAG = "HttpTaskNoAnswer";

    protected static final String ENCODING_UTF_8 = "UTF-8";
    private static final String COMPRESSION = "compress, gzip";
    private static final String ACCEPT_ENCODING = "Accept-Encoding";

    /**
     * There is one list per destination. Each list is final and only appended to, so the null
     * check in hasPostParams never fails and the order of addition is kept in the query, body or
     * headers.
     */
    private final ArrayList<NameValuePair> mPostParams = new ArrayList<NameValuePair>();
    private final ArrayList<NameValuePair> mPutParams = new ArrayList<NameValuePair>();
    private final ArrayList<NameValuePair> mPatchParams = new ArrayList<NameValuePair>();
    private final ArrayList<NameValuePair> mHeaderParams = new ArrayList<NameValuePair>();
    private final ArrayList<NameValuePair> mGetParams = new ArrayList<NameValuePair>();
	
	private int mRequestType;
    private final String mUrl;
    /**
     * Only setPostParams sets this flag. While it is true, the request is sent as POST with an
     * empty form body whatever mRequestType holds, and the automatic branch of isHttpGet reports
     * false.
     */
    private boolean mUseEmptyPost;
	
	/**
	 * onCreateHttpRequest reads requestType as follows: -1 chooses automatically, 0 is PUT, 1
	 * DELETE, 2 HEAD, 3 OPTIONS, 4 TRACE, 5 GET, 6 POST and 7 PATCH. Any other value falls back to
	 * GET.
	 */
	public HttpTaskNoAnswer(String url, int requestType) {
	    super();
		mRequestType = requestType;
	    mUrl = url;
	}
	
	/**
	 * With the automatic type, the request becomes POST once post parameters are added or
	 * setPostParams(null) is called, and GET otherwise.
	 */
	public HttpTaskNoAnswer(String url) {
		this(url, -1);
	}

    public boolean hasPostParams(){
        return mPostParams != null && mPostParams.size() > 0;
    }

    public void addGetParams(List<? extends NameValuePair> getParams) {
        mGetParams.addAll(getParams);
    }

    public <T extends NameValuePair> void addGetParam(T getParam) {
       mGetParams.add(getParam);
    }

    /**
     * String.valueOf turns a null name into the text "null", while the value is returned as given,
     * null included.
     */
    public void addGetParam(final String name, final String value) {
        mGetParams.add(new NameValuePair() {

            @Override
            public String getValue() {
                return value;
            }

            @Override
            public String getName() {
                return String.valueOf(name);
            }
        });
    }

    public void addPostParam(final String name, final String value) {
        mPostParams.add(new NameValuePair() {

            @Override
            public String getValue() {
                return value;
            }

            @Override
            public String getName() {
                return String.valueOf(name);
            }
        });
    }

    public void addPostParams(List<? extends NameValuePair> postParams) {
        mPostParams.addAll(postParams);
    }

    public void addPutParam(final String name, final String value) {
        mPutParams.add(new NameValuePair() {

            @Override
            public String getValue() {
                return value;
            }

            @Override
            public String getName() {
                return String.valueOf(name);
            }
        });
    }

    public void addPatchParam(final String name, final String value) {
        mPatchParams.add(new NameValuePair() {

            @Override
            public String getValue() {
                return value;
            }

            @Override
            public String getName() {
                return String.valueOf(name);
            }
        });
    }
    
    /**
     * Unlike the other add methods, the name is returned unchanged, so a null name reaches
     * setHeader as null.
     */
    public void addHeaderParam(final String name, final String value) {
        mHeaderParams.add(new NameValuePair() {

            @Override
            public String getValue() {
                return value;
            }

            @Override
            public String getName() {
                return name;
            }
        });
    }
    
    public void addHeaderParam(NameValuePair header ) {
        mHeaderParams.add(header);
    }

    /**
     * This appends rather than replaces. A non-null collection, even an empty one, clears the
     * empty-post flag, while null sets it, so the request becomes a POST with an empty body.
     */
    public void setPostParams(Collection<? extends NameValuePair> postParams) {
        if(postParams != null) {
            mUseEmptyPost = false;
            mPostParams.addAll(postParams);
        } else {
            mUseEmptyPost = true;
        }
    }
    
    public void setHeaderParams( Collection<? extends NameValuePair> headerParams ) {
    	mHeaderParams.addAll(headerParams);
    }

	
	public void setRequestType(int requestType) {
		mRequestType = requestType;
	}

    /**
     * Returns the internal list itself, so changes the caller makes to it alter the query that is
     * sent.
     */
    public ArrayList<NameValuePair> getGetParams() {
        return mGetParams;
    }

    /**
     * Mirrors the method choice in onCreateHttpRequest: true for type 5, or for the automatic type
     * with no post parameters and no empty-post request.
     */
    public boolean isHttpGet() {
        return 5 == mRequestType
                || (mPostParams.isEmpty() && !mUseEmptyPost && mRequestType == -1);
    }

    @Override
    protected HttpRequestBase onCreateHttpRequest() {
        HttpRequestBase request;
        try {
            // If the helper yields no URI, no request is built and null is returned.
            final URI uri = HttpTaskCreateHelper.createUri(mUrl, mGetParams);
            if(uri==null)
            	return null;
			// Post state overrides the stored type. An empty-post request forces POST for every
			// type, and queued post parameters force POST only for the automatic type. Example:
			// type -1 with one post param becomes 6 (POST), while type 1 with the same param stays
			// DELETE and the param is not sent.
			int requestType = mRequestType;
			if (mUseEmptyPost) {
				requestType = 6;
			}
			if (!mPostParams.isEmpty()
					&& mRequestType == -1) {
				requestType = 6;
			}
            switch (requestType) {
                case 1:
                    HttpDelete reqDelete = new HttpDelete(uri);
                    request = reqDelete;
                    break;
                case 2:
                    request = new HttpHead(uri);
                    break;
                case 3:
                    request = new HttpOptions(uri);
                    break;
                case 4:
                    request = new HttpTrace(uri);
                    break;
                case 0:
                    HttpPut requestPut = new HttpPut(uri);
                    // PUT and PATCH carry a body only when their own lists are non-empty, and post
                    // parameters are never used for them.
                    if (!mPutParams.isEmpty()) {
                        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(mPutParams, ENCODING_UTF_8);
                        requestPut.setEntity(entity);
                    }
                    request = requestPut;
                    break;
                case 7:
                    HttpPatch requestPatch = new HttpPatch(uri);
                    if (!mPatchParams.isEmpty()) {
                        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(mPatchParams, ENCODING_UTF_8);
                        requestPatch.setEntity(entity);
                    }
                    request = requestPatch;
                    break;
                case 6:
                    HttpPost postRequest = new HttpPost(uri);
                    // POST always gets a form entity. It is empty when mPostParams is empty, which
                    // is the empty-post case.
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(mPostParams, ENCODING_UTF_8);
                    postRequest.setEntity(entity);
                    request = postRequest;
                    break;
                case -1:
                case 5:
                default:
                    request = new HttpGet(uri);
                    break;
            }
        } catch (Exception e) {
        	// UnsupportedEncodingException from a form entity, or any other failure while
        	// building, is logged and turned into a null request.
        	LogTv.e(TAG, e);
			return null;
        }
        return request;
    }

    @Override
    protected void onHttpRequestCreated(HttpRequestBase request) {
        // setHeader replaces an earlier header of the same name, so among duplicates the last one
        // added wins. The Accept-Encoding line below likewise overrides any caller value for that
        // name.
        for (NameValuePair header : mHeaderParams) {
            request.setHeader(header.getName(), header.getValue());
        }
        request.setHeader(ACCEPT_ENCODING, COMPRESSION);
        // The shared static value on the base class is added to every request while it is
        // non-empty.
        if (!TextUtils.isEmpty(HttpTaskBase.sVipHeader)) {
            request.setHeader("X-User-VID", HttpTaskBase.sVipHeader);
        }
    }

    /**
     * Status code and response are ignored here.
     */
    @Override
    protected void onTaskComplete(int statusCode, HttpResponse httpResponse) {
    }

    public static URI createUri(String url, List<? extends NameValuePair> getParamsIn) {
        final List<NameValuePair> getParams;
        if(getParamsIn == null){
            getParams = new ArrayList<NameValuePair>();
        }else{
            // The list is copied so the merge below does not modify the caller's list.
            getParams = new ArrayList<NameValuePair>(getParamsIn);
        }
        URI uri = null;
        try {
            uri = new URI(url);
            try {

                if (!getParams.isEmpty()) {
                    getParams.addAll(URLEncodedUtils.parse(uri, ENCODING_UTF_8));
                } else {
                    // Parsed only so that a malformed query reaches the fallback in the catch
                    // below; the result is discarded.
                    URLEncodedUtils.parse(uri, ENCODING_UTF_8);
                    return uri;
                }
            } catch (IllegalArgumentException ee) {
                LogTv.e("HttpTaskNoAnswer", ee);
                // Query could not be parsed: keep the part up to and including '?' and encode the rest as a whole
                int params_string_start = url.indexOf("?");
                // The fallback applies only when '?' is past index 0. Otherwise execution
                // continues below and the URI is rebuilt with the supplied pairs alone, dropping
                // the original query.
                if (params_string_start > 0) {
                    String parameters_string = url.substring(0, params_string_start + 1);
                    parameters_string += URLEncoder.encode(url.substring(params_string_start + 1), "UTF-8");
                    uri = new URI(parameters_string);
                    return uri;
                }
            }
            String query = URLEncodedUtils.format(getParams, ENCODING_UTF_8);
            // Rebuilding from parts lets the new query replace the original one, while scheme,
            // host, port, raw path and fragment are kept.
            uri = URIUtils.createURI(uri.getScheme(), uri.getHost(), uri.getPort(), uri.getRawPath(),
                    query, uri.getFragment());
        } catch (Exception e) {
            LogTv.e(TAG, e);
            uri = null;
        }
        return uri;
    }

    /**
     * An entity-enclosing request that reports PATCH as its method, so a form body can be attached
     * the same way as for PUT.
     */
    private static final class HttpPatch extends HttpEntityEnclosingRequestBase {

        private final static String METHOD_NAME = "PATCH";

        public HttpPatch() {
            super();
        }

        public HttpPatch(final URI uri) {
            super();
            setURI(uri);
        }

        public HttpPatch(final String uri) {
            super();
            setURI(URI.create(uri));
        }

        @Override
        public String getMethod() {
            return METHOD_NAME;
        }

    }

}
