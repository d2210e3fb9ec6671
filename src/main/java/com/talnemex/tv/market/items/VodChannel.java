/*
 * Holds a VOD channel page with its videos and passes it as a Parcel; the id is fixed at
 * construction, while the name, description and videos are filled in afterwards.
 */
package com.talnemex.tv.market.items;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A VOD channel page: its id, name, description and videos.
 */
public class VodChannel implements Parcelable {

	public final String mId;
	public String mName;
	public String mDescription;
	public final ArrayList<VodVideo> mItems = new ArrayList<VodVideo>();

	public VodChannel(String id) {
		mId = id;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mId);
		dest.writeString(mName);
		dest.writeString(mDescription);
		dest.writeTypedList(mItems);
	}

	public static final Parcelable.Creator<VodChannel> CREATOR = new Parcelable.Creator<VodChannel>() {
		@Override
		public VodChannel createFromParcel(Parcel source) {
			// The id is read first because the constructor needs it, so the reads keep
			// writeToParcel's order: id, name, description, then the videos appended to the empty
			// mItems.
			final VodChannel channel = new VodChannel(source.readString());
			channel.mName = source.readString();
			channel.mDescription = source.readString();
			source.readTypedList(channel.mItems, VodVideo.CREATOR);
			return channel;
		}

		@Override
		public VodChannel[] newArray(int size) {
			return new VodChannel[size];
		}
	};
}
