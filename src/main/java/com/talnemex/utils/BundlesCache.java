package com.talnemex.utils;

import android.os.Bundle;
import android.text.TextUtils;

import com.talnemex.app.Application;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <b>BundlesCache</b> is wrapper for cache of <b>Bundle</b> in files<br>
 * It allows to store/retrieve serialized bundles by name or URL
 */
public class BundlesCache {

    public static final String TAG_VALUE_EMPTY = "emptyBundle";

    private final File mCacheDir;
    // One worker shared by all instances runs writes one at a time in the order they were
    // submitted. A get right after a put may still read the previous file.
    private static final ExecutorService mFileSaveService = Executors.newSingleThreadExecutor();

    public BundlesCache() {
        mCacheDir = Application.getInstance().getCacheDir();
    }

    /**
     * Retrieves <b>Bundle</b> from cache
     *
     * @param name cache object key
     * @return cached <b>Bundle</b> or new empty <b>Bundle</b>
     */
    public Bundle get(String name) {
        return deserialize(name);
    }

    /**
     * Stores <b>Bundle</b> to cache
     *
     * @param Name cache object key (used as file name at cache as well)
     * @param data parcelable result to store in cache further
     */
    public void put(final String Name, Bundle data) {
        serialize(Name, data);
    }

    /**
     * Stores <b>Bundle</b> at cache by URL
     *
     * @param Name URL used to build the cache file name
     * @param data parcelable result to store in cache further
     */
    public void putByUrl(String Name, Bundle data) {
        // Must use the same name mapping as getByUrl, or stored entries cannot be found again.
        final String fileName = ParcelUtil.GetCacheName(Name);
        put(fileName, data);
    }

    /**
     * Retrieves <b>Bundle</b> from cache by its URL
     *
     * @param Name URL used to build the cache file name
     * @return cached <b>Bundle</b> or new empty <b>Bundle</b>
     */
    public Bundle getByUrl(String Name) {
        final String fileName = ParcelUtil.GetCacheName(Name);
        return get(fileName);
    }

    /**
     * De-serialize cache stores <b>Bundle</b> from cache
     *
     * @param Name file name to get bundle
     * @return <b>Bundle</b> from cache or new instance of empty (size()&lt;=0) <b>Bundle</b>
     */
    protected Bundle deserialize(String Name) {
        Bundle res = null;
        if (Name != null)
            res = ParcelUtil.Deserialize(new File(mCacheDir, Name));
        // Never returns null. A null name or a failed read yields an empty Bundle.
        return res == null ? new Bundle() : res;
    }

    /**
     * Serializes <b>Bundle</b> to cache
     *
     * @param Name   file name to store bundle
     * @param bundle bundle to store
     */
    protected void serialize(final String Name, final Bundle bundle) {
        // A null or empty name is ignored without writing anything.
        if (!TextUtils.isEmpty(Name)) {
            mFileSaveService.submit(new Runnable() {
                public void run() {
                    final File ff = new File(mCacheDir, Name);
                    // Storing a null or empty bundle deletes the file, so a later get returns an
                    // empty Bundle.
                    if (bundle == null || bundle.size() <= 0)
                        ff.delete();
                    else
                        ParcelUtil.Serialize(ff, bundle);
                }
            });
        }
    }
}
