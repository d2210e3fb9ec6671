/*
 * Holds one tracking url of a VAST ad with the kind of event it belongs to, and passes both as a
 * Parcel. The event codes are plain ints: ERROR is -1, IMPRESSION is 0, the playback points from
 * START to COMPLETE run 1 to 5 in playback order, and CLICK is 6.
 */
package com.talnemex.tv.market.items;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A url of a VAST ad to call when an event happens: an error, the impression, or a point of the playback.
 */
public class AdVastTrackingEvent extends BaseItem implements Parcelable {
	public static final int ERROR = -1;
	public static final int IMPRESSION = 0;
	public static final int START = 1;
	public static final int FIRST_QUARTILE = 2;
	public static final int MIDPOINT = 3;
	public static final int THIRD_QUARTILE = 4;
	public static final int COMPLETE = 5;
	public static final int CLICK = 6;

	public final int mEvent;
	public final String mUrl;

	public AdVastTrackingEvent(int event, String url) {
		mEvent = event;
		mUrl = url;
	}

	/**
	 * Reads in the order writeToParcel writes, the event int and then the url; changing one order
	 * without the other breaks the round trip.
	 */
	private AdVastTrackingEvent(Parcel source) {
		mEvent = source.readInt();
		mUrl = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mEvent);
		dest.writeString(mUrl);
	}

	public static final Creator<AdVastTrackingEvent> CREATOR = new Creator<AdVastTrackingEvent>() {
		@Override
		public AdVastTrackingEvent[] newArray(int size) {
			return new AdVastTrackingEvent[size];
		}

		@Override
		public AdVastTrackingEvent createFromParcel(Parcel source) {
			return new AdVastTrackingEvent(source);
		}
	};
}
