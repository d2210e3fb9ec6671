/*
 * Holds one ad with its actions and rules, and passes it as a Parcel. The type, caching flags, id
 * and size are set at construction; the content fields, beacons, actions and rules are filled in
 * afterwards. The private constructor must read the fields in exactly the order writeToParcel
 * writes them, with the rules last.
 */
package com.talnemex.tv.market.items;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad: its type (0 image, 1 gif, 2 video, 3 VAST, 4 HTML, -1 unknown), whether it is cached or precached, its
 * size, what it shows (an image url, a video with its duration, HTML data or an external VAST document), the
 * beacons to call when shown, its actions and its rules.
 */
public class Advertisement extends BaseItem implements Parcelable {
	public static final int TYPE = ItemsConsts.AD;

	public String mId;
	public int mType;
	public final boolean mCaching;
	public final boolean mPrecache;
	public final int mSx;
	public final int mSy;
	public String mUrl;
	public String mVideo;
	public int mVideoDuration;
	public boolean mUseDirectUrl;
	public String mExternalXml;
	public String mHtmlData;
	public final List<String> mBeacons = new ArrayList<String>();
	public final List<AdAction> mActions = new ArrayList<AdAction>();
	public AdRules mAdRules;

	public Advertisement(int type, boolean caching, boolean precache, String id, int sx, int sy) {
		mType = type;
		mCaching = caching;
		mPrecache = precache;
		mId = id;
		mSx = sx;
		mSy = sy;
	}

	private Advertisement(Parcel source) {
		mId = source.readString();
		mType = source.readInt();
		// Booleans travel as ints: writeToParcel writes 1 for true and 0 for false, and any
		// non-zero int reads back as true.
		mCaching = source.readInt() != 0;
		mPrecache = source.readInt() != 0;
		mSx = source.readInt();
		mSy = source.readInt();
		mUrl = source.readString();
		mVideo = source.readString();
		mVideoDuration = source.readInt();
		mUseDirectUrl = source.readInt() != 0;
		mExternalXml = source.readString();
		mHtmlData = source.readString();
		// These reads fill the final lists that the field initialisers have already created before
		// this constructor body runs, so the list objects themselves are never replaced.
		source.readStringList(mBeacons);
		source.readTypedList(mActions, AdAction.CREATOR);
		// The rules go last and pass through the readParcelableItem and writeParcelableItem
		// helpers, which this constructor and writeToParcel must keep paired.
		mAdRules = readParcelableItem(source, AdRules.CREATOR);
	}

	@Override
	public int describeContents() {
		return TYPE;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mId);
		dest.writeInt(mType);
		dest.writeInt(mCaching ? 1 : 0);
		dest.writeInt(mPrecache ? 1 : 0);
		dest.writeInt(mSx);
		dest.writeInt(mSy);
		dest.writeString(mUrl);
		dest.writeString(mVideo);
		dest.writeInt(mVideoDuration);
		dest.writeInt(mUseDirectUrl ? 1 : 0);
		dest.writeString(mExternalXml);
		dest.writeString(mHtmlData);
		dest.writeStringList(mBeacons);
		dest.writeTypedList(mActions);
		writeParcelableItem(mAdRules, flags, dest);
	}

	public static final Creator<Advertisement> CREATOR = new Creator<Advertisement>() {
		@Override
		public Advertisement[] newArray(int size) {
			return new Advertisement[size];
		}

		@Override
		public Advertisement createFromParcel(Parcel source) {
			return new Advertisement(source);
		}
	};
}
