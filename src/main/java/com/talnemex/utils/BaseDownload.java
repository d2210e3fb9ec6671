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
}
