/*
 * Parcelable creator for SimpleCountry that rebuilds instances from a Parcel and allocates typed
 * arrays.
 */
package com.talnemex.baselib.mediacontent.simple;

import android.os.Parcel;
import android.os.Parcelable;

final class SimpleCountryCreator implements Parcelable.Creator<SimpleCountry> {
	@Override
	public SimpleCountry createFromParcel(Parcel in) {
		return new SimpleCountry(in);
	}

	@Override
	public SimpleCountry[] newArray(int size) {
		return new SimpleCountry[size];
	}
}
