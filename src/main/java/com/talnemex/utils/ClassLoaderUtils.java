package com.talnemex.utils;

/**
 * Sets the class loader bundles are read with (ParcelUtil), so they can hold the app's parcelables.
 */
public final class ClassLoaderUtils {
    private ClassLoaderUtils() {
    }

    public static void setClassLoader(ClassLoader loader) {
        ParcelUtil.mBundleClassLoader = loader;
    }
}
