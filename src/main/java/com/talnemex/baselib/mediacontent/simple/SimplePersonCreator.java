/*
 * Parcelable creator for SimplePerson that rebuilds instances from a Parcel and allocates typed
 * arrays.
 */
package com.talnemex.baselib.mediacontent.simple;

import android.os.Parcel;
import android.os.Parcelable;

final class SimplePersonCreator implements Parcelable.Creator<SimplePerson> {
    @Override
    public SimplePerson createFromParcel(Parcel in) {
        return new SimplePerson(in);
    }

    @Override
    public SimplePerson[] newArray(int size) {
        return new SimplePerson[size];
    }
}
