/*
 * Parcelable creator for SimpleCertificationRating that rebuilds instances from a Parcel and
 * allocates typed arrays.
 */
package com.talnemex.baselib.mediacontent.simple;

import android.os.Parcel;
import android.os.Parcelable;

final class SimpleCertificationRatingCreator implements Parcelable.Creator<SimpleCertificationRating> {
	@Override
	public SimpleCertificationRating createFromParcel(Parcel in) {
		return new SimpleCertificationRating(in);
	}

	@Override
	public SimpleCertificationRating[] newArray(int size) {
		return new SimpleCertificationRating[size];
	}
}
