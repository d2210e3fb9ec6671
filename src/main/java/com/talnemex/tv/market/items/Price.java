/*
 * Wraps a price's formatted text, passes it as a Parcel, and compares prices by that text alone.
 */
package com.talnemex.tv.market.items;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A payment's price as the market shows it.
 */
public class Price implements Parcelable {

	public final String mFormattedPrice;

	public Price(String formattedPrice) {
		mFormattedPrice = formattedPrice;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mFormattedPrice);
	}

	public static final Parcelable.Creator<Price> CREATOR = new Parcelable.Creator<Price>() {
		@Override
		public Price createFromParcel(Parcel source) {
			return new Price(source.readString());
		}

		@Override
		public Price[] newArray(int size) {
			return new Price[size];
		}
	};

	@Override
	public boolean equals(Object o) {
		// TextUtils.equals counts two null texts as equal, and hashCode gives 0 for a null text,
		// so equal prices always share a hash code.
		return o instanceof Price && TextUtils.equals(mFormattedPrice, ((Price) o).mFormattedPrice);
	}

	@Override
	public int hashCode() {
		return mFormattedPrice == null ? 0 : mFormattedPrice.hashCode();
	}
}
