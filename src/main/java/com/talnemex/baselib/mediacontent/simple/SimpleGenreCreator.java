/*
 * Parcelable creator for SimpleGenre that rebuilds instances from a Parcel and allocates typed
 * arrays.
 */
package com.talnemex.baselib.mediacontent.simple;

import android.os.Parcel;
import android.os.Parcelable;

final class SimpleGenreCreator implements Parcelable.Creator<SimpleGenre> {
	@Override
	public SimpleGenre createFromParcel(Parcel in) {
		return new SimpleGenre(in);
	}

	@Override
	public SimpleGenre[] newArray(int size) {
		return new SimpleGenre[size];
	}
}
