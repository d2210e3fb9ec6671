/*
 * Holds a stored video's id, duration and expiration value as a mutable Parcelable record, with
 * value equality over all three fields.
 */
package com.talnemex.tv.player;

import android.os.Parcel;
import android.os.Parcelable;

import com.talnemex.baselib.parcelables.BaseParcelable;

/**
 * Storage subsystem info about video
 */
public class StorageTrackInfo extends BaseParcelable implements Parcelable {
	
	public StorageTrackInfo(String id, int duration, double expirationDate) {
		mId = id;
		mDuration = duration;
		mExpirationDate = expirationDate;
	}
	
	/**
	 * These fields are public and non-final, so they can change after construction; a record used
	 * as a hash key must not be changed while it is stored.
	 */
	public String mId;
	public double mExpirationDate;
	public int mDuration;
	
	public static final Parcelable.Creator<StorageTrackInfo> CREATOR = new Parcelable.Creator<StorageTrackInfo>() {
		@Override
		public StorageTrackInfo createFromParcel(Parcel source) {
			return new StorageTrackInfo(source);
		}
	
		@Override
		public StorageTrackInfo[] newArray(int size) {
			return new StorageTrackInfo[size];
		}
	};
	
	/**
	 * Reads string, int, then double, in the same order writeToParcel writes them; the two methods
	 * must change together.
	 */
	StorageTrackInfo(Parcel source) {
		mId = source.readString();
		mDuration = source.readInt();
		mExpirationDate = source.readDouble();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mId);
		dest.writeInt(mDuration);
		dest.writeDouble(mExpirationDate);
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + mDuration;
		long temp;
		// A double has no int hash, so its 64 raw bits are folded into 32 by XOR of the upper and
		// lower halves, as Double.hashCode does.
		temp = Double.doubleToLongBits(mExpirationDate);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + ((mId == null) ? 0 : mId.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		StorageTrackInfo other = (StorageTrackInfo) obj;
		if (mDuration != other.mDuration)
			return false;
		// Comparing raw bits rather than using == makes NaN equal to NaN and treats 0.0 and -0.0
		// as different, matching hashCode.
		if (Double.doubleToLongBits(mExpirationDate) != Double
				.doubleToLongBits(other.mExpirationDate))
			return false;
		if (mId == null) {
			if (other.mId != null)
				return false;
		} else if (!mId.equals(other.mId))
			return false;
		return true;
	}
	@Override
	public String toString() {
		return "StorageTrackInfo [mId=" + mId + ", mDuration=" + mDuration
				+ ", mExpirationDate=" + mExpirationDate + "]";
	}
}
