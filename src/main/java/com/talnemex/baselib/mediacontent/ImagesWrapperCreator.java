/*
 * Parcelable creator for ImagesWrapper that rebuilds each instance through its Parcel constructor
 * and allocates typed arrays.
 */
package com.talnemex.baselib.mediacontent;

import android.os.Parcel;
import android.os.Parcelable;

final class ImagesWrapperCreator implements Parcelable.Creator<ImagesWrapper> {
    @Override
    public ImagesWrapper createFromParcel(Parcel in) {
        return new ImagesWrapper(in);
    }

    @Override
    public ImagesWrapper[] newArray(int size) {
        return new ImagesWrapper[size];
    }
}
