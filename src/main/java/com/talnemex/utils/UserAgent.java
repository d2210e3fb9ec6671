/*
 * Works out the device's user agent once and caches it in a process-wide instance, together with
 * an ASCII-decoded copy. getUserAgent tries three sources in order: WebSettings' default user
 * agent, then a temporary WebView's setting, then the http.agent system property. It moves to the
 * next source only when the previous one gave an empty result or threw.
 */
package com.talnemex.utils;

import com.talnemex.actionbarcompat.utils.ApiHelper;
import com.talnemex.libcommonutils.ThreadUtils;
import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.Callable;

public class UserAgent {
	private static UserAgent sInstance = null;
	private final String mUserAgent;
	private final String mUserAgentEncoded;

	public static final UserAgent getInstance(Context context) {
		// The first call fixes the instance. Later calls return it and ignore their context.
		if (sInstance == null) {
			sInstance = getUserAgent(context);
		}
		return sInstance;
	}
	
	private UserAgent(String userAgent) {
		mUserAgent = userAgent;
		mUserAgentEncoded = encodeUserAgent(userAgent);
	}

	public String getEncoded() {
		// If every source failed, the agent is null, and both getters return an empty string.
		return mUserAgentEncoded == null ? "" : mUserAgentEncoded;
	}

	public String getAsString() {
		return mUserAgent == null ? "" : mUserAgent;
	}

	@Override
	public String toString() {
		return "UserAgent [mUserAgent=" + mUserAgent + "]";
	}
	
    private static String encodeUserAgent(String sourceUserAgent) {
	    if (sourceUserAgent == null) {
	        return null;
	    }
	    byte[] userAgentBytes = null;
	    try {
	        // The string is encoded as UTF-8 and decoded as US-ASCII. Plain ASCII agents come back
	        // unchanged, while other bytes go through the ASCII decoder's replacement.
	        userAgentBytes = sourceUserAgent.getBytes("UTF-8");
	    } catch (UnsupportedEncodingException e) {
	    	LogTv.e(UserAgent.class.getSimpleName(), e);
	    }
	    String result = null;
	    try {
	        result = new String(userAgentBytes, "US-ASCII");
	    } catch (UnsupportedEncodingException e1) {
	        // Falls back to the platform default charset if US-ASCII is not available.
	        result = new String(userAgentBytes);
	    }
	    return result;
    }

	private static UserAgent getUserAgent(final Context context) {
    	String agent = null;
        
    	// WebSettings.getDefaultUserAgent exists from API 17 on.
    	if (ApiHelper.HAS_GET_DEFAULT_USER_AGENT) {
	        try {
	        	agent = getUserAgentApi17(context);
	        } catch (Throwable tr) {
	            LogTv.e("getUserAgentApi17", tr);
	        }
    	}

    	if (TextUtils.isEmpty(agent)) {
	        try {
	        	agent = getUserAgentFromWebView(context);
	        } catch (Throwable tr) {
	            LogTv.e("getUserAgentFromWebView", tr);
	        }
    	}
        
    	if (TextUtils.isEmpty(agent)) {
	        try {
	            agent = System.getProperty("http.agent");
	        } catch (Throwable tr) {
	        	LogTv.e("System.getProperty", tr);
	        }
    	}
        
        return new UserAgent(agent);
    }

    @TargetApi(17)
    private static final String getUserAgentApi17(Context context) {
    	return WebSettings.getDefaultUserAgent(context);
    }
    
    private static final String getUserAgentFromWebView(final Context context) {
    	String agent = null;
    	try {
			// A WebView must be created on the UI thread, so the caller blocks until the callable
			// returns. The view is destroyed as soon as its user agent string has been read.
			agent = ThreadUtils.runOnUiThreadBlockingNoException(new Callable<String>() {
				@Override
				public String call() {
					WebView wv = new WebView(context);
					String agent = wv.getSettings().getUserAgentString();
					wv.destroy();
					return agent;
				}
			});
		} catch (RuntimeException tr) {
			LogTv.e("DeviceType", tr);
		}
    	return agent;
    }

}
