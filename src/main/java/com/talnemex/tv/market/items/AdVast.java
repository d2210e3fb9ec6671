package com.talnemex.tv.market.items;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One ad of a VAST document: its id and its content (null until its inline or wrapper element is read).
 */
public class AdVast extends BaseItem implements Parcelable {
	public static final int TYPE = ItemsConsts.AD_VAST;

	public final String mId;
	public AdVastInLine mInLine;

	public AdVast(String id) {
		mId = id;
	}

	private AdVast(Parcel source) {
		mId = source.readString();
		mInLine = readParcelableItem(source, AdVastInLine.CREATOR);
	}

	@Override
	public int describeContents() {
		return TYPE;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mId);
		writeParcelableItem(mInLine, flags, dest);
	}

	public static final Creator<AdVast> CREATOR = new Creator<AdVast>() {
		@Override
		public AdVast[] newArray(int size) {
			return new AdVast[size];
		}

		@Override
		public AdVast createFromParcel(Parcel source) {
			return new AdVast(source);
		}
	};
}
