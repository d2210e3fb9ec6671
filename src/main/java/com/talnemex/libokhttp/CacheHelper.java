package com.talnemex.libokhttp;

import android.content.Context;
import android.os.StatFs;

import java.io.File;

/** Where and how large the HTTP disk cache of the API clients is. */
public class CacheHelper {
    private static final long MIN_DISK_CACHE_SIZE = 5 * 1024 * 1024;
    private static final long MAX_DISK_CACHE_SIZE = 50 * 1024 * 1024;

    public static File createDefaultApiClientCacheDir(Context context) {
        File cache = new File(context.getCacheDir(), "api-cache");
        if (!cache.exists()) {
            cache.mkdirs();
        }
        return cache;
    }

    /** 2% of the file system, kept between 5 and 50 MB. */
    public static long calculateDiskCacheSize(File dir) {
        long size = MIN_DISK_CACHE_SIZE;
        try {
            StatFs statFs = new StatFs(dir.getAbsolutePath());
            size = statFs.getBlockCountLong() * statFs.getBlockSizeLong() / 50;
        } catch (IllegalArgumentException ignored) {
        }
        return Math.max(Math.min(size, MAX_DISK_CACHE_SIZE), MIN_DISK_CACHE_SIZE);
    }
}
