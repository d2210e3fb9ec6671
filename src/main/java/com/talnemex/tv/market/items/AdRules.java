package com.talnemex.tv.market.items;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * When and where an ad may be shown: its validity window and impressions, its priority, the channels it is
 * (dis)allowed on, how long and how often it shows, how a video ad is embedded, and the skip button's delay.
 * -1 stands for "not given" in the display and skip values.
 */
public class AdRules extends BaseItem implements Parcelable {
	public static final int TYPE = ItemsConsts.AD_RULES;

	public long mValidStart;
	public long mValidEnd;
	public int mMaxImpressions;
	public int mPriorityLevel;
	public int mPriorityWeight;
	public final List<String> mAllowedChannels = new ArrayList<String>();
	public final List<String> mDissallowedChannels = new ArrayList<String>();
	public int mMinDisplayPeriod = -1;
	public int mMinDisplayTime = -1;
	public int mVideoEmbedded;
	public int mSkipAdvDelay = -1;

	public AdRules() {
	}

	private AdRules(Parcel source) {
		mValidStart = source.readLong();
		mValidEnd = source.readLong();
		mMaxImpressions = source.readInt();
		mPriorityLevel = source.readInt();
		mPriorityWeight = source.readInt();
		source.readStringList(mAllowedChannels);
		source.readStringList(mDissallowedChannels);
		mMinDisplayPeriod = source.readInt();
		mMinDisplayTime = source.readInt();
		mVideoEmbedded = source.readInt();
		mSkipAdvDelay = source.readInt();
	}

	@Override
	public int describeContents() {
		return TYPE;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mValidStart);
		dest.writeLong(mValidEnd);
		dest.writeInt(mMaxImpressions);
		dest.writeInt(mPriorityLevel);
		dest.writeInt(mPriorityWeight);
		dest.writeStringList(mAllowedChannels);
		dest.writeStringList(mDissallowedChannels);
		dest.writeInt(mMinDisplayPeriod);
		dest.writeInt(mMinDisplayTime);
		dest.writeInt(mVideoEmbedded);
		dest.writeInt(mSkipAdvDelay);
	}

	public static final Creator<AdRules> CREATOR = new Creator<AdRules>() {
		@Override
		public AdRules[] newArray(int size) {
			return new AdRules[size];
		}

		@Override
		public AdRules createFromParcel(Parcel source) {
			return new AdRules(source);
		}
	};
}
