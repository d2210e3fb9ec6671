package com.talnemex.utils.http;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * Told each request a task builds, before it is sent.
 */
public interface OnHttpRequestCreatedListener {

    void onHttpRequestCreated(HttpRequestBase request);
}
