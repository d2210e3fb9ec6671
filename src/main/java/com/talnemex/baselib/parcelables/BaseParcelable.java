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
}
