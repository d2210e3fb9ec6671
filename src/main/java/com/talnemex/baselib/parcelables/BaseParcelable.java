package com.talnemex.baselib.parcelables;

import android.os.Parcelable;

/**
 * Base of the plain value objects passed in bundles: no file descriptors in their contents.
 */
public abstract class BaseParcelable implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    /** The loader to read nested Parcelables with: the app's bundle loader once set, else this class's. */
    protected ClassLoader getClassLoader() {
        final ClassLoader loader = com.talnemex.utils.ParcelUtil.mBundleClassLoader;
        return loader != null ? loader : getClass().getClassLoader();
    }

    /** Same keys in the same order, and equal values under each key. */
    protected static boolean equalsSparseArray(android.util.SparseArray<?> first, android.util.SparseArray<?> second) {
        if (first == second) return true;
        if (first == null || second == null || first.size() != second.size()) return false;
        for (int i = 0; i < first.size(); i++) {
            if (first.keyAt(i) != second.keyAt(i)) return false;
            final Object a = first.valueAt(i);
            final Object b = second.valueAt(i);
            if (a == null ? b != null : !a.equals(b)) return false;
        }
        return true;
    }
}
