/*
 * Video-on-demand item layered on BaseVideoItem, adding its own link, a date, a preview image and
 * a duration text, and exposed through ItemBrowsable for browsing. Parcel writing and reading
 * delegate to the superclass first and then append the four local fields in a fixed order.
 * getLogoUrl and getPreviewUrl both resolve to the preview image URL, while getBrowseHref hands
 * out mStreamsHref rather than mHref. equals and hashCode are written out here over local and
 * inherited fields without calling the superclass versions.
 */
package com.talnemex.tv.market.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.talnemex.tv.market.items.interfaces.ItemBrowsable;

public class VodVideo extends BaseVideoItem implements Parcelable, ItemBrowsable {

    public static final int TYPE = ItemsConsts.VOD_VIDEO;
    
    public final String mHref;
    public long mDate;
    public Image mPreview;
    public String mDuration;
    
    /**
     * Only id and href are set here; mDate starts at 0, and mPreview and mDuration start at null
     * until the caller fills them.
     */
    public VodVideo(String id, String href) {
        mId = id;
        mHref = href;
    }

    /**
     * The superclass part must be read first because writeToParcel calls super.writeToParcel
     * before writing the local fields.
     */
    private VodVideo(Parcel source) {
        super(source);
        mHref = source.readString();
        mDate = source.readLong();
        // mPreview goes through the readParcelableItem helper with Image.CREATOR, which pairs with
        // writeParcelableItem in writeToParcel.
        mPreview = readParcelableItem(source, Image.CREATOR);
        mDuration = source.readString();
    }

    @Override
    public String getLogoUrl(int desiredWidth) {
        return mPreview != null 
                ? mPreview.mUrl
                : new String();
    }
    
    public String getPreviewUrl() {
        return mPreview != null 
                ? mPreview.mUrl
                : new String();
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public String getBrowseHref() {
        return mStreamsHref;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public int describeContents() {
        return TYPE;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mHref);
        dest.writeLong(mDate);
        writeParcelableItem(mPreview, flags, dest);
        dest.writeString(mDuration);
    }

    public static final Parcelable.Creator<VodVideo> CREATOR = new Parcelable.Creator<VodVideo>() {
        @Override
        public VodVideo[] newArray(int size) {
            return new VodVideo[size];
        }
 
        @Override
        public VodVideo createFromParcel(Parcel source) {
            return new VodVideo(source);
        }
    };

    // ================================ Common methods: hashCode and equals ================================

    @Override
    public int hashCode() {
        final int prime = 31;
        // Combines the same eight fields that equals compares; the superclass hashCode is not
        // called.
        int result = 1;
        // Folds the 64-bit date into an int by XOR-ing its high and low halves; e.g. mDate
        // 0x100000002 gives 0x100000002 ^ 0x1 = 0x100000003, truncated to 3.
        result = prime * result + (int) (mDate ^ (mDate >>> 32));
        result = prime * result + ((mDescription == null) ? 0 : mDescription.hashCode());
        result = prime * result + ((mDuration == null) ? 0 : mDuration.hashCode());
        result = prime * result + ((mHref == null) ? 0 : mHref.hashCode());
        result = prime * result + ((mId == null) ? 0 : mId.hashCode());
        result = prime * result + ((mName == null) ? 0 : mName.hashCode());
        result = prime * result + ((mPreview == null) ? 0 : mPreview.hashCode());
        result = prime * result + ((mStreamsHref != null ? mStreamsHref.hashCode() : 0));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof VodVideo))
            return false;
        VodVideo other = (VodVideo) obj;
        // The date is compared first as a cheap primitive check before the string and preview
        // comparisons.
        if (mDate != other.mDate)
            return false;
        if (mDescription == null) {
            if (other.mDescription != null)
                return false;
        } else if (!mDescription.equals(other.mDescription))
            return false;
        if (mDuration == null) {
            if (other.mDuration != null)
                return false;
        } else if (!mDuration.equals(other.mDuration))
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
        if (mName == null) {
            if (other.mName != null)
                return false;
        } else if (!mName.equals(other.mName))
            return false;
        if (mPreview == null) {
            if (other.mPreview != null)
                return false;
        } else if (!mPreview.equals(other.mPreview))
            return false;
        if (mStreamsHref == null) {
            if (other.mStreamsHref != null)
                return false;
        } else if (!mStreamsHref.equals(other.mStreamsHref))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "VodVideo [mId=" + mId + ", mHref=" + mHref + ", mName=" + mName + ", "
                + "mDescription=" + mDescription + ", mDate=" + mDate + ", mPreview=" + mPreview + ", "
                + "mDuration=" + mDuration + ", mStreamsHref=" + mStreamsHref + "]";
    }

}
