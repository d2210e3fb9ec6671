package com.talnemex.utils.http;

import android.os.Bundle;

import org.apache.http.HttpResponse;

import java.io.InputStream;

/**
 * Told when a download task ends: the HTTP status, the response, its content (may be null) and
 * the extras the task was given.
 */
public interface OnDataLoadReadyListener {

    void onDownloadComplete(int statusCode, HttpResponse response, InputStream inputStream, Bundle extras);
}
