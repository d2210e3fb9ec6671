/*
 * Holds a market channel's links, language, bookmark link, rating, screenshots, previews,
 * subscriptions and state flags, on top of the video item fields kept by BaseVideoItem. The flags
 * drive both getBuyText and getBuyUrl, which decide which label and which link the channel offers.
 * Parcel writing puts BaseVideoItem's fields first, then this class's strings, the three lists,
 * the rating and a packed flag int. The parcel constructor reads them back in that same order.
 */
package com.talnemex.tv.market.items;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.talnemex.R;
import com.talnemex.tv.market.items.interfaces.ItemBrowsable;

import java.util.ArrayList;
import java.util.List;

public class MarketChannel extends BaseVideoItem implements ItemBrowsable {

	public static final int TYPE = ItemsConsts.CHANNEL;

	public String mHref;
	public String mVideosHref;
	public String mLanguage;
	public String mLangId;
	public String mBookmark;
    public boolean mProblem = false;

    public Rating mRating;

    public boolean mIsSubscribed = false;
    public boolean mIsBookmarked = false;
    public boolean mIsFree = false;

	/**
	 * Final lists, created empty by the public constructor and filled by callers; the parcel
	 * constructor takes them from the parcel instead.
	 */
	public final List<Image> mScreenshots;
	public final List<LivePreview> mPreviews;
	public final List<MarketSubscription> mSubscriptions;

	public MarketChannel() {
		mScreenshots= new ArrayList<Image>();
		mPreviews= new ArrayList<LivePreview>();
		mSubscriptions = new ArrayList<MarketSubscription>();
	}

	public MarketSubscription getMainSubscription() {
		// Returns the first subscription, or null when there are none.
		return mSubscriptions.size() == 0 ? null : mSubscriptions.get(0);
	}

    public String getBuyText(Resources res) {
        // A free or subscribed channel gets the play label once bookmarked and the add label
        // before that; any other state yields an empty string.
        if (mIsBookmarked) {
            if (mIsFree || mIsSubscribed)
                return res.getString(R.string.play);
        } else {
            if (mIsFree || mIsSubscribed)
                return res.getString(R.string.add);
        }
        return new String();
    }

	public String getBuyUrl() {
		// If the channel is free or subscribed, returns the streams link when bookmarked and the
		// bookmark link otherwise. If neither, returns the first subscription's buy URL, or an
		// empty string when there are no subscriptions. For example, a subscribed channel that is
		// not bookmarked returns mBookmark.
		return (mIsFree && mIsBookmarked) ? mStreamsHref :
					(mIsFree && !mIsBookmarked) ? mBookmark :
						(mIsBookmarked && mIsSubscribed) ? mStreamsHref :
						(!mIsBookmarked && mIsSubscribed) ? mBookmark :
							(!mIsBookmarked && mIsFree) ? mBookmark :
								(mSubscriptions.size() == 0) ? new String() : mSubscriptions.get(0).getBuyUrl();
	}

    @Override
    public String getLogoUrl(int width) {
        // Leaves the choice among the inherited logos to Image.getBestImage, passing the requested
        // width.
        return Image.getBestImage(mLogos, width).mUrl;
    }

    public String getPreviewUrl(int index) {
        // An index past the end gives an empty string instead of throwing.
        return (mPreviews.size() > index) ? mPreviews.get(index).mUrl : new String();
    }

    public boolean isVOD() {
        return mVideosHref != null && mVideosHref.length() > 0;
    }

    public Image getBestPreview(int width) {
        // Uses Image's selection rule over the previews, not LivePreview.getBestPreview.
        return Image.getBestImage(mPreviews, width);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mHref);
        dest.writeString(mVideosHref);
        dest.writeString(mLanguage);
        dest.writeString(mLangId);
        dest.writeString(mBookmark);
        dest.writeTypedList(mScreenshots);
        dest.writeTypedList(mPreviews);
        dest.writeTypedList(mSubscriptions);
        writeParcelableItem(mRating, flags, dest);
        // Packs the booleans into bits: 1 problem, 2 subscribed, 4 bookmarked, 8 free. A
        // subscribed, free channel writes 10.
        int intflags = 0;
        intflags = (mProblem)? intflags + 1:intflags;
        intflags = (mIsSubscribed)? intflags + 2:intflags;
        intflags = (mIsBookmarked)? intflags + 4:intflags;
        intflags = (mIsFree)? intflags + 8:intflags;
        dest.writeInt(intflags);
    }

    public static final Parcelable.Creator<MarketChannel> CREATOR = new Parcelable.Creator<MarketChannel>() {

        @Override
        public MarketChannel[] newArray(int size) {
            return new MarketChannel[size];
        }

        @Override
        public MarketChannel createFromParcel(Parcel source) {
            return new MarketChannel(source);
        }
    };

    private MarketChannel(Parcel parcel) {
        // Reads BaseVideoItem's fields first because writeToParcel wrote them first.
        super(parcel);
        mHref = parcel.readString();
        mVideosHref = parcel.readString();
        mLanguage = parcel.readString();
        mLangId = parcel.readString();
        mBookmark = parcel.readString();
        mScreenshots = parcel.createTypedArrayList(Image.CREATOR);
        mPreviews = parcel.createTypedArrayList(LivePreview.CREATOR);
        mSubscriptions = parcel.createTypedArrayList(MarketSubscription.CREATOR);
        mRating = readParcelableItem(parcel, Rating.CREATOR);

        int flags = parcel.readInt();
        // Each mask keeps one bit of the value written above; 10 gives subscribed and free, with
        // problem and bookmarked false.
        mProblem = ((flags & 1) > 0);
        mIsSubscribed = ((flags & 2) > 0);
        mIsBookmarked = ((flags & 4) > 0);
        mIsFree = ((flags & 8) > 0);
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getId() {
        return mId;
    }

	@Override
	public String getBrowseHref() {
		// Prefers the video list link when present and otherwise uses the streams link; isVOD
		// tests the same condition.
		return !TextUtils.isEmpty(mVideosHref)? mVideosHref : mStreamsHref;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses four fields that equals also compares, so equal channels hash alike.
		result = prime * result + ((mDescription == null) ? 0 : mDescription.hashCode());
        result = prime * result + ((mHref == null) ? 0 : mHref.hashCode());
		result = prime * result + ((mStreamsHref == null) ? 0 : mStreamsHref.hashCode());
		result = prime * result + ((mVideosHref == null) ? 0 : mVideosHref.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses getClass rather than instanceof, so instances of different classes, subclasses
		// included, are never equal.
		if (getClass() != obj.getClass())
			return false;
		MarketChannel other = (MarketChannel) obj;
		if (mBookmark == null) {
			if (other.mBookmark != null)
				return false;
		} else if (!mBookmark.equals(other.mBookmark))
			return false;
		if (mDescription == null) {
			if (other.mDescription != null)
				return false;
		} else if (!mDescription.equals(other.mDescription))
			return false;
		if (mHref == null) {
			if (other.mHref != null)
				return false;
		} else if (!mHref.equals(other.mHref))
			return false;
		if (mId == null) {
			if (other.mId != null)
				return false;
		} else if (!mId.equals(other.mId))
			return false;
		if (mIsBookmarked != other.mIsBookmarked)
			return false;
		if (mIsFree != other.mIsFree)
			return false;
		if (mIsSubscribed != other.mIsSubscribed)
			return false;
		if (mLangId == null) {
			if (other.mLangId != null)
				return false;
		} else if (!mLangId.equals(other.mLangId))
			return false;
		if (mLanguage == null) {
			if (other.mLanguage != null)
				return false;
		} else if (!mLanguage.equals(other.mLanguage))
			return false;
		if (mLogos == null) {
			if (other.mLogos != null)
				return false;
		} else if (!mLogos.equals(other.mLogos))
			return false;
		if (mName == null) {
			if (other.mName != null)
				return false;
		} else if (!mName.equals(other.mName))
			return false;
		// List equality compares elements in order, so the same previews in a different order make
		// two channels unequal.
		if (mPreviews == null) {
			if (other.mPreviews != null)
				return false;
		} else if (!mPreviews.equals(other.mPreviews))
			return false;
		if (mProblem != other.mProblem)
			return false;
		if (mRating == null) {
			if (other.mRating != null)
				return false;
		} else if (!mRating.equals(other.mRating))
			return false;
		if (mScreenshots == null) {
			if (other.mScreenshots != null)
				return false;
		} else if (!mScreenshots.equals(other.mScreenshots))
			return false;
		if (mStreamsHref == null) {
			if (other.mStreamsHref != null)
				return false;
		} else if (!mStreamsHref.equals(other.mStreamsHref))
			return false;
		if (mVideosHref == null) {
			if (other.mVideosHref != null)
				return false;
		} else if (!mVideosHref.equals(other.mVideosHref))
			return false;
		if (mSubscriptions == null) {
			if (other.mSubscriptions != null)
				return false;
		} else if (!mSubscriptions.equals(other.mSubscriptions))
			return false;
		return true;
	}



	@Override
	public String toString() {
		return "MarketChannel [mHref=" + mHref + ", mStreamsHref="
				+ mStreamsHref + ", mVideosHref=" + mVideosHref + ", mName=" + mName + ", mId=" + mId + ", mDescription=" + mDescription
				+ ", mLanguage=" + mLanguage
				+ ", mLangId=" + mLangId + ", mBookmark=" + mBookmark + ", mLogos=" + mLogos + ", mScreenshots=" + mScreenshots
				+ ", mPreviews=" + mPreviews + ", mRating=" + mRating + ", mProblem=" + mProblem + ", mIsSubscribed="
				+ mIsSubscribed + ", mIsBookmarked=" + mIsBookmarked + ", mIsFree=" + mIsFree + ", mSubscriptions="
				+ mSubscriptions + "]";
	}
}
