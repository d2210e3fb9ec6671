/*
 * Holds one programme of a schedule, its name and its begin and end in milliseconds, and passes it
 * as a Parcel; the fields are final, so shifted times need a new Cast.
 */
package com.talnemex.tv.market.items;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One programme of a channel's schedule: its title and its start and end times (ms).
 */
public class Cast implements Parcelable {

	public final String mName;
	public final long mBegin;
	public final long mEnd;

	public Cast(String name, long begin, long end) {
		mName = name;
		mBegin = begin;
		mEnd = end;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mName);
		dest.writeLong(mBegin);
		dest.writeLong(mEnd);
	}

	public static final Parcelable.Creator<Cast> CREATOR = new Parcelable.Creator<Cast>() {
		@Override
		public Cast createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so these reads follow the write order: name,
			// begin, end.
			return new Cast(source.readString(), source.readLong(), source.readLong());
		}

		@Override
		public Cast[] newArray(int size) {
			return new Cast[size];
		}
	};
}
