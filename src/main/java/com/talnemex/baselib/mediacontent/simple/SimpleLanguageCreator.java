/*
 * Parcelable creator for SimpleLanguage that rebuilds instances from a Parcel and allocates typed
 * arrays.
 */
package com.talnemex.baselib.mediacontent.simple;

import android.os.Parcel;
import android.os.Parcelable;

final class SimpleLanguageCreator implements Parcelable.Creator<SimpleLanguage> {
	@Override
	public SimpleLanguage createFromParcel(Parcel in) {
		return new SimpleLanguage(in);
	}

	@Override
	public SimpleLanguage[] newArray(int size) {
		return new SimpleLanguage[size];
	}
}
