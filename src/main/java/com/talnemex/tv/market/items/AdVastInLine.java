package com.talnemex.tv.market.items;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The content of a VAST ad (an inline ad or a wrapper): its title, the url of a wrapped VAST document, the
 * linear creative's duration and media files, its tracking events and extensions, and the advertisement it
 * shows (a video for a linear creative, an image for a non-linear one).
 */
public class AdVastInLine extends BaseItem implements Parcelable {
	public static final int TYPE = ItemsConsts.AD_VAST_INLINE;

	public String mAdTitle;
	public String mVASTAdTagURI;
	public int mDurationMs;
	public final List<AdVastTrackingEvent> mTrackingEvents = new ArrayList<AdVastTrackingEvent>();
	public final List<AdVastMediaFile> mMediaFiles = new ArrayList<AdVastMediaFile>();
	public final List<AdVastExtension> mExtensions = new ArrayList<AdVastExtension>();
	public final Advertisement mAdvertisement;

	public AdVastInLine() {
		mAdvertisement = new Advertisement(-1, false, false, null, 0, 0);
	}

	private AdVastInLine(Parcel source) {
		mAdTitle = source.readString();
		mVASTAdTagURI = source.readString();
		mDurationMs = source.readInt();
		source.readTypedList(mTrackingEvents, AdVastTrackingEvent.CREATOR);
		source.readTypedList(mMediaFiles, AdVastMediaFile.CREATOR);
		source.readTypedList(mExtensions, AdVastExtension.CREATOR);
		mAdvertisement = Advertisement.CREATOR.createFromParcel(source);
	}

	@Override
	public int describeContents() {
		return TYPE;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mAdTitle);
		dest.writeString(mVASTAdTagURI);
		dest.writeInt(mDurationMs);
		dest.writeTypedList(mTrackingEvents);
		dest.writeTypedList(mMediaFiles);
		dest.writeTypedList(mExtensions);
		mAdvertisement.writeToParcel(dest, flags);
	}

	public static final Creator<AdVastInLine> CREATOR = new Creator<AdVastInLine>() {
		@Override
		public AdVastInLine[] newArray(int size) {
			return new AdVastInLine[size];
		}

		@Override
		public AdVastInLine createFromParcel(Parcel source) {
			return new AdVastInLine(source);
		}
	};
}
