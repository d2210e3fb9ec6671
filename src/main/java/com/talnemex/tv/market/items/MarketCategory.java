/*
 * Describes a browsable market category with id, links, name, description, logo and a content type
 * code, and lets it travel through a Parcel. getContentRequest decides what gets browsed: either
 * the category itself, or a MarketCategoryContentRequest wrapper. The wrapper reports the content
 * link as its browse link and forwards everything else to the category it wraps, including getting
 * and setting the parent. The wrapper parcels as the wrapped category, so both CREATORs read the
 * same field layout through the private parcel constructor, whose read order must follow
 * writeToParcel.
 */
package com.talnemex.tv.market.items;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.talnemex.tv.market.items.interfaces.ItemBase;
import com.talnemex.tv.market.items.interfaces.ItemBrowsable;
import com.talnemex.tv.market.items.interfaces.ItemUi;

public class MarketCategory extends BaseItemChild implements ItemUi {
	public static final int TYPE = ItemsConsts.CATEGORY;

	public final String mId;
	public final String mHref;
	public final String mContentHref;
	public final String mName;
	public final String mDescription;
	public final Image mLogo;
    /**
     * Written and read as a plain int; nothing here checks it against the CONTENT_TYPE constants.
     */
    public final int mContentType;

    public static final int CONTENT_TYPE_VARIOUS = 0;
    public static final int CONTENT_TYPE_VIDEO_CATEGORIES = 1;
    public static final int CONTENT_TYPE_VIDEO_LIST = 2;

	public MarketCategory(String href, String contentHref, String name, String desciprion, Image logo, String id, int videoType) {
		mId = id;
		mHref = href;
		mContentHref = contentHref;
		mName = name;
		mDescription = desciprion;
        mLogo = logo;
        mContentType = videoType;
	}
    /**
     * Leaves the content link empty, so getContentRequest returns the category itself.
     */
    public MarketCategory(String link, String name, String desciprion, Image logo, String id, int videoType) {
        mId = id;
        mHref = link;
        mContentHref = "";
        mName = name;
        mDescription = desciprion;
        mLogo = logo;
        mContentType = videoType;
    }

	@Override
	public String getId() {
		return mId;
	}

	@Override
	public String getName() {
		return mName;
	}

	@Override
	public String getDescription() {
		return mDescription;
	}

	@Override
	public String getLogoUrl(int width) {
        // Ignores the requested width and returns the single logo's URL, or an empty string when
        // there is no logo.
        return (mLogo == null)? "" : mLogo.mUrl;
	}

    @Override
    public String getBrowseHref() {
        return mHref;
    }

    public ItemBrowsable getContentRequest() {
		// With no separate content link, or one equal to the browse link, the category is browsed
		// directly; otherwise the wrapper sends browsing to mContentHref. For example, href "a"
		// with content href "b" gives a wrapper whose getBrowseHref returns "b".
		if (TextUtils.isEmpty(mContentHref) || TextUtils.equals(mHref, mContentHref))
			return this;
		return new MarketCategoryContentRequest(this);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mId);
        dest.writeString(mHref);
		dest.writeString(mContentHref);
		dest.writeString(mName);
		dest.writeString(mDescription);
        dest.writeInt(mContentType);
        // The logo goes last through the base helper, and the parcel constructor reads it last
        // with Image.CREATOR.
        writeParcelableItem(mLogo, flags, dest);
	}

	@Override
	public int describeContents() {
		return TYPE;
	}

	@Override
	public String toString() {
        return "MarketCategory [mId=" + mId + ", mHref=" + mHref + ", mContentHref="
				+ mContentHref + ", mName=" + mName + ", mDescription=" + mDescription + ", mLogo=" + mLogo
                + ", mContentType=" + mContentType + "]";
	}

    public static final Parcelable.Creator<MarketCategory> CREATOR = new Parcelable.Creator<MarketCategory>() {
        @Override
        public MarketCategory[] newArray(int size) {
            return new MarketCategory[size];
        }

        @Override
        public MarketCategory createFromParcel(Parcel source) {
            return new MarketCategory(source);
        }
    };

    private static final int FLAG_NULL = -1;

    /**
     * A view of a category for browsing its content: only getBrowseHref differs, returning the
     * wrapped category's content link.
     */
    private static class MarketCategoryContentRequest implements ItemUi {
        private final MarketCategory mCategory;

        public MarketCategoryContentRequest(MarketCategory c) {
            mCategory = c;
        }

        @Override
        public String getId() {
            return mCategory.getId();
        }

        @Override
        public String getName() {
            return mCategory.getName();
        }

        @Override
        public String getDescription() {
            return mCategory.getDescription();
        }

        @Override
        public String getLogoUrl(int width) {
            return mCategory.getLogoUrl(width);
        }

        @Override
        public String getBrowseHref() {
            return mCategory.mContentHref;
        }

        @Override
        public void setParent(ItemBase parent) {
            // The parent is stored on the wrapped category, so setting it through the wrapper also
            // changes the category's parent.
            mCategory.setParent(parent);
        }

        @Override
        public ItemBase getParent() {
            return mCategory.getParent();
        }

        @Override
        public int describeContents() {
            return TYPE*10;// something special
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes exactly the wrapped category's fields with no marker, so the parcel layout
            // matches MarketCategory's.
            mCategory.writeToParcel(dest, flags);
        }

        public static final Parcelable.Creator<MarketCategoryContentRequest> CREATOR = new Parcelable.Creator<MarketCategoryContentRequest>() {
            @Override
            public MarketCategoryContentRequest[] newArray(int size) {
                return new MarketCategoryContentRequest[size];
            }

            @Override
            public MarketCategoryContentRequest createFromParcel(Parcel source) {
                return new MarketCategoryContentRequest(source);
            }
        };

        private MarketCategoryContentRequest(Parcel source) {
            // Rebuilds the wrapped category from the shared layout written by writeToParcel.
            mCategory = new MarketCategory(source);
        }
    }

    @Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes the same seven fields that equals compares; nothing from the base class takes
		// part in either.
		result = prime * result + ((mContentHref == null) ? 0 : mContentHref.hashCode());
        result = prime * result + mContentType;
        result = prime * result + ((mDescription == null) ? 0 : mDescription.hashCode());
		result = prime * result + ((mHref == null) ? 0 : mHref.hashCode());
		result = prime * result + ((mId == null) ? 0 : mId.hashCode());
        result = prime * result + ((mLogo == null) ? 0 : mLogo.hashCode());
		result = prime * result + ((mName == null) ? 0 : mName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Because of instanceof, a subclass instance can equal a category when all seven fields
		// match; a null field equals only null.
		if (!(obj instanceof MarketCategory))
			return false;
		MarketCategory other = (MarketCategory) obj;
		if (mContentHref == null) {
			if (other.mContentHref != null)
				return false;
		} else if (!mContentHref.equals(other.mContentHref))
			return false;
        if (mContentType != other.mContentType)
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
        if (mLogo == null) {
            if (other.mLogo != null)
                return false;
        } else if (!mLogo.equals(other.mLogo))
            return false;
        if (mName == null) {
			if (other.mName != null)
				return false;
		} else if (!mName.equals(other.mName))
			return false;
		return true;
	}

    /**
     * Reads in writeToParcel's order: id, href, content href, name, description, content type,
     * then logo.
     */
    private MarketCategory(Parcel parcel) {
		mId = parcel.readString();
        mHref = parcel.readString();
		mContentHref = parcel.readString();
		mName = parcel.readString();
		mDescription = parcel.readString();
        mContentType = parcel.readInt();
        mLogo = readParcelableItem(parcel, Image.CREATOR);
    }
}
