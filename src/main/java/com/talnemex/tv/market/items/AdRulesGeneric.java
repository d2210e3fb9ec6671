/*
 * Holds a fixed set of seven ad display rules and carries them across a Parcel. Every field is
 * final and is set once, either by the public constructor or by the private Parcel constructor
 * that CREATOR calls. writeToParcel and the Parcel constructor must keep the same field order,
 * because a Parcel is read back by position, not by name. equals and hashCode cover all seven
 * fields, so two rule sets built from the same values compare equal.
 */
package com.talnemex.tv.market.items;

import android.os.Parcel;
import android.os.Parcelable;

public class AdRulesGeneric extends BaseItem implements Parcelable {
	/**
	 * Type code 103, returned by describeContents; BaseItem.writeParcelableItem writes it as the
	 * tag in front of the body.
	 */
	public static final int TYPE              = ItemsConsts.ADS_RULES_GENERIC;
	
	/**
	 * Codes 0 to 3; nothing in this class checks that mVideoEmbedded holds one of them.
	 */
	public static final int VIDEO_EMBEDDED_NONE       = 0;
	public static final int VIDEO_EMBEDDED_INSTREAM   = 1;
	public static final int VIDEO_EMBEDDED_INPLAYER   = 2;
	public static final int VIDEO_EMBEDDED_LOCALFILE  = 3;
	
	/**
	 * Codes 0 to 2; like the codes above, mClickMode is stored as given, with no range check.
	 */
	public static final int CLICK_MODE_1CLICK         = 0;
	public static final int CLICK_MODE_2CLICK         = 1;
	public static final int CLICK_MODE_1CLICK_SILENT  = 2;
	
	public static final int SKIP_ADV_BTN_DELAY_NONE   = -1;
	
	public final int     mMaxPrepareTime;
	public final int     mUpdateInterval;
	public final int     mClickMode;
	public final int     mVideoEmbedded;
	public final int     mMinDisplayPeriodIMG;
	public final int     mSkipAdvDelay;
	public final String  mVideoUrlParam;
	
	
	/**
	 * Arguments come in the order the Parcel uses, which differs from the field declaration order;
	 * a null videoUrlParam is kept as null.
	 */
	public AdRulesGeneric (int     maxPrepareTime,
	                       int     updateInterval,
	                       int     clickMode,
	                       int     minDisplayPeriodIMG,
	                       String  videoUrlParam,
	                       int     videoEmbedded,
	                       int     skipAdvDelay  ) {
		mMaxPrepareTime       = maxPrepareTime;
		mUpdateInterval       = updateInterval;
		mClickMode            = clickMode;
		mMinDisplayPeriodIMG  = minDisplayPeriodIMG;
		mVideoUrlParam        = videoUrlParam;
		mVideoEmbedded        = videoEmbedded;
		mSkipAdvDelay         = skipAdvDelay;
	}
	
	/**
	 * Reads the ints and the one string in exactly the order writeToParcel writes them; swapping
	 * two readInt calls would quietly put one value into another field.
	 */
	private AdRulesGeneric (Parcel source) {
		mMaxPrepareTime       = source.readInt();
		mUpdateInterval       = source.readInt();
		mClickMode            = source.readInt();
		mMinDisplayPeriodIMG  = source.readInt();
		mVideoUrlParam        = source.readString();
		mVideoEmbedded        = source.readInt();
		mSkipAdvDelay         = source.readInt();
	}

	@Override
	public void writeToParcel (Parcel dest, int flags) {
		dest.writeInt   (mMaxPrepareTime);
		dest.writeInt   (mUpdateInterval);
		dest.writeInt   (mClickMode);
		dest.writeInt   (mMinDisplayPeriodIMG);
		dest.writeString(mVideoUrlParam);
		dest.writeInt   (mVideoEmbedded);
		dest.writeInt   (mSkipAdvDelay);
	}


	@Override
	public int describeContents () {
		return TYPE;
	}


	/**
	 * Folds each field into the result with the usual multiply-by-31 step; a null mVideoUrlParam
	 * adds 0, which matches equals treating two nulls as equal.
	 */
	@Override
	public int hashCode () {
		final int prime = 31;
		int result = 1;
		result =   prime * result
				 + mClickMode;
		result = ( prime * result )
				+ mMinDisplayPeriodIMG;
		result = ( prime * result )
				+ mUpdateInterval;
		result = ( prime * result )
				+ mMaxPrepareTime;
		result = ( prime * result )
		         + mVideoEmbedded;
		result = ( prime * result )
		         + mSkipAdvDelay;
		result = ( prime * result )
		         + ( mVideoUrlParam == null
		                  ? 0
		                  : mVideoUrlParam.hashCode() );
		return result;
	}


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
		AdRulesGeneric other = (AdRulesGeneric)obj;
		
		if (mClickMode != other.mClickMode) {
			return false;
		}
		if (mVideoEmbedded != other.mVideoEmbedded) {
			return false;
		}
		if (mSkipAdvDelay != other.mSkipAdvDelay) {
			return false;
		}
		if (mMinDisplayPeriodIMG != other.mMinDisplayPeriodIMG) {
			return false;
		}
		if (mMaxPrepareTime != other.mMaxPrepareTime) {
			return false;
		}
		if (mUpdateInterval != other.mUpdateInterval) {
			return false;
		}
		if (mVideoUrlParam == null) {
			if ( other.mVideoUrlParam != null) {
				return false;
			}
		} else if ( !mVideoUrlParam.equals(other.mVideoUrlParam) ) {
			return false;
		}
		return true;
	}


	@Override
	public String toString () {
		StringBuilder builder = new StringBuilder();
		builder.append("AdRulesGeneric [");
		builder.append("mUpdateInterval=");
		builder.append(mUpdateInterval);
		builder.append(", ");
		builder.append("mMaxPrepareTime=");
		builder.append(mMaxPrepareTime);
		builder.append(", ");
		builder.append("mClickMode=");
		builder.append(mClickMode);
		builder.append(", ");
		builder.append("mVideoEmbedded=");
		builder.append(mVideoEmbedded);
		builder.append(", ");
		builder.append("mMinDisplayPeriodIMG=");
		builder.append(mMinDisplayPeriodIMG);
		builder.append(", ");
		builder.append("mSkipAdvDelay=");
		builder.append(mSkipAdvDelay);
		builder.append(", ");
		builder.append("mVideoUrlParam=");
		builder.append(mVideoUrlParam);
		builder.append("]");
		return builder.toString();
	}
	
	/**
	 * Android uses this to rebuild an instance, and so does BaseItem.readParcelableItem(Parcel,
	 * Creator) once it has read the tag.
	 */
	public static final Creator<AdRulesGeneric> CREATOR =
			                        new Parcelable.Creator<AdRulesGeneric>() {
		@Override
		public AdRulesGeneric[] newArray (int size) {
			return new AdRulesGeneric[size];
		}
		@Override
		public AdRulesGeneric createFromParcel (Parcel source) {
			return new AdRulesGeneric(source);
		}
	};
}
