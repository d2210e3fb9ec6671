package com.talnemex.utils.http.tasks;

import com.talnemex.utils.http.OnCachedPageRecieveListener;

/**
 * A content download listener that is also told of 304 (cached page still current).
 */
public interface ContentDownloadCacheListener extends ContentDownloadEventsListener, OnCachedPageRecieveListener {
}
