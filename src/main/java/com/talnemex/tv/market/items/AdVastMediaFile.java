/*
 * Describes one media file of a video ad, with its url, bitrate, size, type and delivery, and
 * supports Parcel transport. The constructor leaves mUrl null; it is the one field that is not
 * final, so callers set it afterwards. The Parcel form puts mUrl first, then the three ints, then
 * type and delivery, and the private Parcel constructor reads them back in that order.
 */
package com.talnemex.tv.market.items;

import android.os.Parcel;
import android.os.Parcelable;

public class AdVastMediaFile extends BaseItem implements Parcelable {
	public static final int TYPE = ItemsConsts.AD_VAST_MEDIA_FILE;
	
	/**
	 * Mutable and part of equals and hashCode, so setting it after the object is placed in a
	 * hash-based collection changes its hash there.
	 */
	public String        mUrl;
	public final int     mBitrate;
	public final int     mWidth;
	public final int     mHeight;
	public final String mType;
	public final String mDelivery;
	
	
	/**
	 * Takes every field except mUrl; width and height are stored without checks, so zero or
	 * negative values pass through.
	 */
	public AdVastMediaFile (int     bitrate,
	                        int     width,
	                        int     height,
	                        String  type,
	                        String  delivery  ) {
		mBitrate   = bitrate;
		mWidth     = width;
		mHeight    = height;
		mType      = type;
		mDelivery  = delivery;
	}

	private AdVastMediaFile (Parcel source) {
		mUrl       = source.readString();
		mBitrate   = source.readInt();
		mWidth     = source.readInt();
		mHeight    = source.readInt();
		mType      = source.readString();
		mDelivery  = source.readString();
	}
	
	@Override
	public int describeContents () {
		return TYPE;
	}


	@Override
	public void writeToParcel (Parcel dest, int flags) {
		dest.writeString(mUrl);
		dest.writeInt(mBitrate);
		dest.writeInt(mWidth);
		dest.writeInt(mHeight);
		dest.writeString(mType);
		dest.writeString(mDelivery);
	}


	/**
	 * Folds each field in with the multiply-by-31 step, in alphabetical field order; each null
	 * string adds 0, which matches the null handling in equals.
	 */
	@Override
	public int hashCode () {
		final int prime = 31;
		int result = 1;
		result = ( prime * result)
		         + mBitrate;
		result = (prime * result)
		         + ( mDelivery == null
		                  ? 0
		                  : mDelivery.hashCode() );
		result = ( prime * result)
		         + mHeight;
		result = (prime * result)
		         + ( mType == null
		                  ? 0
		                  : mType.hashCode() );
		result = ( prime * result)
		         + ( mUrl == null
			              ? 0
			              : mUrl.hashCode() );
		result = ( prime * result )
				 + mWidth;
		return result;
	}


	/**
	 * Compares the same six fields as hashCode; two null strings count as equal, while one null
	 * and one non-null count as different.
	 */
	@Override
	public boolean equals (Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		AdVastMediaFile other = (AdVastMediaFile)obj;
		
		if (mBitrate != other.mBitrate) {
			return false;
		}
		if (mDelivery == null) {
			if ( other.mDelivery != null) {
				return false;
			}
		} else if ( !mDelivery.equals(other.mDelivery) ) {
			return false;
		}
		if (mHeight != other.mHeight) {
			return false;
		}
		if (mType == null) {
			if ( other.mType != null) {
				return false;
			}
		} else if ( !mType.equals(other.mType) ) {
			return false;
		}
		if (mUrl == null) {
			if ( other.mUrl != null ) {
				return false;
			}
		} else if ( !mUrl.equals(other.mUrl) ) {
			return false;
		}
		if (mWidth != other.mWidth) {
			return false;
		}
		return true;
	}


	@Override
	public String toString () {
		StringBuilder builder = new StringBuilder();
		builder.append("AdVastMediaFile [");
		builder.append("mUrl=");
		builder.append(mUrl);
		builder.append(", ");
		builder.append("mBitrate=");
		builder.append(mBitrate);
		builder.append(", ");
		builder.append("mWidth=");
		builder.append(mWidth);
		builder.append(", ");
		builder.append("mHeight=");
		builder.append(mHeight);
		builder.append(", ");
		builder.append("mType=");
		builder.append(mType);
		builder.append(", ");
		builder.append("mDelivery=");
		builder.append(mDelivery);
		builder.append("]");
		return builder.toString();
	}

	/**
	 * Rebuilds an instance from the Parcel, including mUrl, which the public constructor cannot
	 * set.
	 */
	public static final Creator<AdVastMediaFile> CREATOR =
			                  new Parcelable.Creator<AdVastMediaFile>() {
		@Override
		public AdVastMediaFile[] newArray (int size) {
			return new AdVastMediaFile[size];
		}
		@Override
		public AdVastMediaFile createFromParcel (Parcel source) {
			return new AdVastMediaFile(source);
		}
	};
}
