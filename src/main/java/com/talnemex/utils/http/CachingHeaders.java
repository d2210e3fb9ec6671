package com.talnemex.utils.http;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The ETag and Last-Modified values last answered for each request key, sent back as conditional
 * headers on the next request.
 */
public class CachingHeaders {

    public static class CachingHeaderData {
        public final String etag;
        public final String lastModified;

        public CachingHeaderData(String etag, String lastModified) {
            this.etag = etag;
            this.lastModified = lastModified;
        }
    }

    private final ConcurrentHashMap<String, CachingHeaderData> mData = new ConcurrentHashMap<String, CachingHeaderData>();

    public CachingHeaderData getData(String key) {
        return mData.get(key);
    }

    /**
     * null forgets the key, so its next request is sent without conditional headers.
     */
    public void setTag(String key, CachingHeaderData data) {
        if (data == null) {
            mData.remove(key);
        } else {
            mData.put(key, data);
        }
    }
}
